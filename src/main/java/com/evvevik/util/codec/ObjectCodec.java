/*
 * Copies an object graph through Java serialization in memory, so every object reachable from the
 * argument must be serializable.
 */
package com.evvevik.util.codec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Deep copies of serializable objects, so a reader thread can hand data to the UI thread while it
 * goes on changing its own copy.
 */
public final class ObjectCodec {

	private ObjectCodec() {
	}

	/**
	 * A copy of the object made by serializing and reading it back; null for null or on failure.
	 */
	public static Object decode(Serializable object) {
		if (object == null) {
			return null;
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			// A field that can't be serialized makes writeObject throw NotSerializableException,
			// an IOException, which the catch below turns into a null result.
			out.writeObject(object);
			// Closing flushes the object stream's buffer into bytes before toByteArray is read.
			out.close();
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
			return in.readObject();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
}
