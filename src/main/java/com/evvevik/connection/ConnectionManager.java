/*
 * Owns two TCP links, primary and backup, each with its own socket, streams and a StreamReader
 * running on its own thread. Connecting first tears down any earlier link on that channel. It then
 * registers this object with MessageDispatcher as the control handler for channel 1 or 2 and
 * starts the reader. Control replies arrive through onControl, which updates the per-channel
 * logged-in, paused and alive flags and passes the event on to every registered
 * ConnectionObserver. The notify methods close a channel and then tell the observers.
 */
package com.evvevik.connection;

import com.evvevik.session.SessionManager;
import com.evvevik.callback.ConnectionObserver;
import com.evvevik.callback.ControlListener;
import com.evvevik.stream.ServerConfig;
import com.evvevik.market.response.ActionResultResponse;
import com.evvevik.g.stream.StreamReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.concurrent.ConcurrentHashMap;

public final class ConnectionManager implements ControlListener{
	/**
	 * Lazily created shared instance; the constructor is public, so other instances can exist
	 * alongside it.
	 */
	private static ConnectionManager instance = null;
	
	private Socket primarySocket = null;
	private InputStream primaryInput = null;
	private OutputStream primaryOutput = null;
	private StreamReader primaryReader = null;
	private Thread primaryThread = null;
	
	private Socket secondarySocket = null;
	private InputStream secondaryInput = null;
	private OutputStream secondaryOutput = null;
	private StreamReader secondaryReader = null;
	private Thread secondaryThread = null;
	
	private boolean primaryAlive = false;
	private boolean primaryPaused = false;
	private boolean primaryLoggedIn = false;
	
	private boolean secondaryLoggedIn = false;
	private boolean secondaryPaused = false;
	
	private boolean primaryConnected = false;
	private boolean secondaryConnected = false;
	
	/**
	 * Observers are keyed by a byte chosen by the caller, and each key holds one observer.
	 */
	private ConcurrentHashMap<Byte, ConnectionObserver> listeners = null;
	
	public ConnectionManager(){
		this.listeners = new ConcurrentHashMap<Byte, ConnectionObserver>();
	}
	
	public static ConnectionManager getInstance(){
		if(instance == null){
			instance = new ConnectionManager();
		}
		return instance;
	}
	
	/**
	 * An observer already stored under any key is ignored, so it is never held twice. A new
	 * observer under a key already in use replaces the old one.
	 */
	public final void addListener(Byte b, ConnectionObserver o){
		if(!this.listeners.containsValue(o)){
			this.listeners.put(b, o);
		}
	}
	
	/**
	 * On ConcurrentHashMap, contains tests values just as containsValue does. remove(b, o) drops
	 * the entry only when key b maps to exactly o.
	 */
	public final void removeListener(Byte b, ConnectionObserver o){
		if(this.listeners.contains(o)){
			this.listeners.remove(b, o);
		}
	}
	
	public final void connectPrimary(){
		try {
			// Closing first discards any earlier socket, reader and thread, so a repeated connect
			// leaves a single reader on the primary link.
			this.closePrimary();
			this.primarySocket = new Socket(ServerConfig.mainHost, ServerConfig.mainPort);
			// Reads block at most 3600000 ms, one hour, before the socket raises a
			// SocketTimeoutException.
			this.primarySocket.setSoTimeout(3600000);
			this.primarySocket.setKeepAlive(true);
			this.primarySocket.setSoLinger(false, 0);
			primaryInput = this.primarySocket.getInputStream();
			primaryOutput = this.primarySocket.getOutputStream();
			// This object becomes the channel 1 control handler before the reader thread starts,
			// so onControl is in place before any data is read.
			MessageDispatcher.getInstance().addControlHandler((byte) 1, this);
			primaryReader = new StreamReader((byte) 1, primaryInput);
			primaryThread = new Thread(primaryReader);
			primaryThread.start();
			primaryConnected = true;
		} catch (UnknownHostException e) {
			e.printStackTrace();
			primaryConnected = false;
			this.notifyPrimaryDisconnected();
		} catch (IOException e) {
			e.printStackTrace();
			primaryConnected = false;
			this.notifyPrimaryDisconnected();
		}
	}
	
	public final void connectSecondary(){
		try {
			this.closeSecondary();
			secondarySocket = new Socket(ServerConfig.backupHost, ServerConfig.backupPort);
			secondarySocket.setSoTimeout(3600000);
			secondarySocket.setKeepAlive(true);
			secondarySocket.setSoLinger(false, 0);
			secondaryInput = secondarySocket.getInputStream();
			secondaryOutput = secondarySocket.getOutputStream();
			MessageDispatcher.getInstance().addControlHandler((byte) 2, this);
			secondaryReader = new StreamReader((byte) 2, secondaryInput);
			secondaryThread = new Thread(secondaryReader);
			secondaryThread.start();
			secondaryConnected = true;
		} catch (UnknownHostException e) {
			secondaryConnected = false;
		} catch (IOException e) {
			secondaryConnected = false;
		}	
	}
	
	public final boolean isPrimaryLoggedIn(){
		return primaryLoggedIn;
	}
	
	public final boolean isSecondaryLoggedIn(){
		return secondaryLoggedIn;
	}
	
	public final boolean isPrimaryConnected(){
		return primaryConnected;
	}
	
	public final boolean isSecondaryConnected(){
		return secondaryConnected;
	}
	
	/**
	 * Null until a connect succeeds and again after closePrimary, so callers must check it before
	 * writing.
	 */
	public final OutputStream getPrimaryOutput(){
		return this.primaryOutput;
	}
	
	public final OutputStream getSecondaryOutput(){
		return this.secondaryOutput;
	}
	
	/**
	 * Closes the primary link first, so the flags already read false when each observer's
	 * onPrimaryDisconnected runs.
	 */
	public final void notifyPrimaryDisconnected(){
		this.closePrimary();
		
		if(listeners.size() > 0 ){
			Byte[] keys = listeners.keySet().toArray(new Byte[listeners.size()]);
			for(Byte B : keys){
				listeners.get(B).onPrimaryDisconnected();
			}
		}
	}
	
	public final void notifySecondaryDisconnected(){
		this.closeSecondary();
		
		if(listeners.size() > 0 ){
			Byte[] keys = listeners.keySet().toArray(new Byte[listeners.size()]);
			for(Byte B : keys){
				listeners.get(B).onSecondaryDisconnected();
			}
		}
	}
	
	/**
	 * Stops the reader, interrupts its thread, then closes input, output and the socket. Each step
	 * runs only when its field is set, so calling this repeatedly or before any connect does
	 * nothing extra. IOExceptions raised while closing are swallowed, and all four primary flags
	 * end up false.
	 */
	public final void closePrimary(){
		if(primaryReader != null){
			primaryReader.stop();
			primaryReader = null;
		}
		
		if(primaryThread != null){
			primaryThread.interrupt();
			primaryThread = null;
		}
		
		if(primaryInput != null){
			try {
				this.primaryInput.close();
			} catch (IOException e) {
				// ignored while closing
			}
			this.primaryInput = null;
		}
		
		if(primaryOutput != null){
			try {
				this.primaryOutput.close();
			} catch (IOException e) {
				// ignored while closing
			}
			this.primaryOutput = null;
		}
		
		if(this.primarySocket != null){
			try {
				this.primarySocket.close();
			} catch (IOException e) {
				// ignored while closing
			}
			this.primarySocket = null;
		}
		
		primaryAlive = false;
		primaryPaused = false;
		primaryLoggedIn = false;
		primaryConnected = false;
	}
	
	/**
	 * Does the same as closePrimary for the backup link, whose flags are logged-in, paused and
	 * connected.
	 */
	public final void closeSecondary(){
		if(secondaryReader != null){
			secondaryReader.stop();
			secondaryReader = null;
		}
		
		if(secondaryThread != null){
			secondaryThread.interrupt();
			secondaryThread = null;
		}
		
		if(secondaryInput != null){
			try {
				this.secondaryInput.close();
			} catch (IOException e) {
				// ignored while closing
			}
			this.secondaryInput = null;
		}
		
		if(secondaryOutput != null){
			try {
				this.secondaryOutput.close();
			} catch (IOException e) {
				// ignored while closing
			}
			this.secondaryOutput = null;
		}
		
		if(this.secondarySocket != null){
			try {
				this.secondarySocket.close();
			} catch (IOException e) {
				// ignored while closing
			}
			this.secondarySocket = null;
		}
		
		secondaryLoggedIn = false;
		secondaryPaused = false;
		secondaryConnected = false;
	}
	
	/**
	 * Flags selects the channel, 1 for primary and 2 for secondary, and the action id selects the
	 * event. Any other flags or action id value changes nothing.
	 */
	@Override
	public final void onControl(ActionResultResponse data) {
		switch(data.getFlags()){
			case 1	: 
				
				switch(data.getActionId()){
					case 1			: {
						// For action 1, result 0 marks the channel paused and logged out; any
						// other result, such as 1 or -1, counts as logged in.
						if(data.getResult() == 0){
							this.primaryPaused = true;
							this.primaryLoggedIn = false;
							
							if(listeners.size() > 0 ){
								Byte[] keys = listeners.keySet().toArray(new Byte[listeners.size()]);
								for(Byte B : keys){
									listeners.get(B).onPrimaryPaused();
								}
							}
						}else{
							this.primaryLoggedIn = true;
							this.primaryPaused = false;
							
							// A non-empty tgt from a primary login is stored in SessionManager; a
							// null or empty one leaves the stored value unchanged.
							if(data.getTgt() != null && !"".equals(data.getTgt())){
								SessionManager.getInstance().setTgt(data.getTgt());
							}
							
							if(listeners.size() > 0 ){
								Byte[] keys = listeners.keySet().toArray(new Byte[listeners.size()]);
								for(Byte B : keys){
									listeners.get(B).onPrimaryLoggedIn();
								}
							}
						}
						break;
					}
					
					// Action 4 marks the primary alive and clears logged-in and paused on both
					// channels, so each must see action 1 again before it reports logged in.
					case 4		: {
						this.primaryAlive = true;
						this.primaryPaused = false;
						this.primaryLoggedIn = false;
						
						this.secondaryPaused = false;
						this.secondaryLoggedIn = false;
						
						if(listeners.size() > 0 ){
							Byte[] keys = listeners.keySet().toArray(new Byte[listeners.size()]);
							for(Byte B : keys){
								listeners.get(B).onPrimaryAlive();
							}
						}
						break;
					}
				}
				
				break;
				
			case 2: 
				
				// Channel 2 handles action 1 only, and no tgt is taken from its replies.
				switch(data.getActionId()){
					case 1			: {
						if(data.getResult() == 0){
							this.secondaryPaused = true;
							this.secondaryLoggedIn = false;
							
							if(listeners.size() > 0 ){
								Byte[] keys = listeners.keySet().toArray(new Byte[listeners.size()]);
								for(Byte B : keys){
									listeners.get(B).onSecondaryPaused();
								}
							}
						}else{
							this.secondaryLoggedIn = true;
							this.secondaryPaused = false;
							
							if(listeners.size() > 0 ){
								Byte[] keys = listeners.keySet().toArray(new Byte[listeners.size()]);
								for(Byte B : keys){
									listeners.get(B).onSecondaryLoggedIn();
								}
							}
						}
						break;
					}
				}
				
				break;
		}
	}
}
