package com.evvevik.d.model;

/**
 * One quote row. A field not yet set keeps its sentinel: NaN for floats, -1 for int, long and
 * byte, "" for strings, 0x00 for chars.
 */
public final class StockRow {

	private String symbol = "";
	private String name = "";
	private String sector = "";
	private char market = 0x00;
	private int lotSize = -1;
	private String currency = "";
	private boolean suspended = false;

	/**
	 * Test for an unset float with Float.isNaN. x == Float.NaN is always false, even when x is
	 * NaN.
	 */
	private float lastPrice = Float.NaN;
	private float value9 = Float.NaN;
	private float value10 = Float.NaN;
	private float value11 = Float.NaN;
	private byte value12 = -1;
	private String value13 = "";
	private float value14 = Float.NaN;
	private float value15 = Float.NaN;
	private float value16 = Float.NaN;
	private float value17 = Float.NaN;
	private float value18 = Float.NaN;
	private float value19 = Float.NaN;
	private float value20 = Float.NaN;
	/**
	 * A long value of -1 means unset, so a real -1 cannot be told apart from a missing one.
	 */
	private long value21 = -1;
	private long value22 = -1;
	private float value23 = Float.NaN;
	private float value24 = Float.NaN;
	private float value25 = Float.NaN;
	private float value26 = Float.NaN;
	private float value27 = Float.NaN;
	private long value28 = -1;
	private float value29 = Float.NaN;
	private float value30 = Float.NaN;
	private float value31 = Float.NaN;
	private float value32 = Float.NaN;
	private float value33 = Float.NaN;
	private float value34 = Float.NaN;
	private float value35 = Float.NaN;
	private float value36 = Float.NaN;
	private float value37 = Float.NaN;
	private float value38 = Float.NaN;
	private float value39 = Float.NaN;
	private float value40 = Float.NaN;
	private float value41 = Float.NaN;
	private float value42 = Float.NaN;
	private float value43 = Float.NaN;
	private float value44 = Float.NaN;
	private float value45 = Float.NaN;
	private float value46 = Float.NaN;
	private float value47 = Float.NaN;
	private long value48 = -1;
	private long value49 = -1;
	private long value50 = -1;
	private float value51 = Float.NaN;
	private float value52 = Float.NaN;
	private float value53 = Float.NaN;
	private float value54 = Float.NaN;
	private float value55 = Float.NaN;
	private char value56 = 0x00;
	private String value57 = "";
	private float value58 = Float.NaN;

	private float value59 = Float.NaN;
	private String value60 = "";
	private float value61 = Float.NaN;
	private float value62 = Float.NaN;
	private float value63 = Float.NaN;
	private float value64 = Float.NaN;
	private float value65 = Float.NaN;
	private float value66 = Float.NaN;

	private float value67 = Float.NaN;
	private float value68 = Float.NaN;
	private float value69 = Float.NaN;

	private String value70 = "";
	private String value71 = "";
	private float value72 = Float.NaN;
	private float value73 = Float.NaN;
	private float value74 = Float.NaN;

	public final String getSymbol() {
		return symbol;
	}
	/**
	 * Setters store null as given, so a getter can then return null instead of the "" default.
	 */
	public final void setSymbol(String symbol) {
		this.symbol = symbol;
	}
	public final String getName() {
		return name;
	}
	public final void setName(String name) {
		this.name = name;
	}
	public final String getSector() {
		return sector;
	}
	public final void setSector(String sector) {
		this.sector = sector;
	}
	public final char getMarket() {
		return market;
	}
	public final void setMarket(char market) {
		this.market = market;
	}
	public final int getLotSize() {
		return lotSize;
	}
	public final void setLotSize(int lotSize) {
		// -1 means no lot size was set.
		this.lotSize = lotSize;
	}
	public final String getCurrency() {
		return currency;
	}
	public final void setCurrency(String currency) {
		this.currency = currency;
	}
	public final boolean isSuspended() {
		return suspended;
	}
	public final void setSuspended(boolean suspended) {
		this.suspended = suspended;
	}
	public final float getLastPrice() {
		return lastPrice;
	}
	public final void setLastPrice(float lastPrice) {
		this.lastPrice = lastPrice;
	}
	public final float getValue9() {
		return value9;
	}
	public final void setValue9(float value9) {
		this.value9 = value9;
	}
	public final float getValue10() {
		return value10;
	}
	public final void setValue10(float value10) {
		this.value10 = value10;
	}
	public final float getValue11() {
		return value11;
	}
	public final void setValue11(float value11) {
		this.value11 = value11;
	}
	public final byte getValue12() {
		return value12;
	}
	public final void setValue12(byte value12) {
		this.value12 = value12;
	}
	public final String getValue13() {
		return value13;
	}
	public final void setValue13(String value13) {
		this.value13 = value13;
	}
	public final float getValue14() {
		return value14;
	}
	public final void setValue14(float value14) {
		this.value14 = value14;
	}
	public final float getValue15() {
		return value15;
	}
	public final void setValue15(float value15) {
		this.value15 = value15;
	}
	public final float getValue16() {
		return value16;
	}
	public final void setValue16(float value16) {
		this.value16 = value16;
	}
	public final float getValue17() {
		return value17;
	}
	public final void setValue17(float value17) {
		this.value17 = value17;
	}
	public final float getValue18() {
		return value18;
	}
	public final void setValue18(float value18) {
		this.value18 = value18;
	}
	public final float getValue19() {
		return value19;
	}
	public final void setValue19(float value19) {
		this.value19 = value19;
	}
	public final float getValue20() {
		return value20;
	}
	public final void setValue20(float value20) {
		this.value20 = value20;
	}
	public final long getValue21() {
		return value21;
	}
	public final void setValue21(long value21) {
		this.value21 = value21;
	}
	public final long getValue22() {
		return value22;
	}
	public final void setValue22(long value22) {
		this.value22 = value22;
	}
	public final float getValue23() {
		return value23;
	}
	public final void setValue23(float value23) {
		this.value23 = value23;
	}
	public final float getValue24() {
		return value24;
	}
	public final void setValue24(float value24) {
		this.value24 = value24;
	}
	public final float getValue25() {
		return value25;
	}
	public final void setValue25(float value25) {
		this.value25 = value25;
	}
	public final float getValue26() {
		return value26;
	}
	public final void setValue26(float value26) {
		this.value26 = value26;
	}
	public final float getValue27() {
		return value27;
	}
	public final void setValue27(float value27) {
		this.value27 = value27;
	}
	public final long getValue28() {
		return value28;
	}
	public final void setValue28(long value28) {
		this.value28 = value28;
	}
	public final float getValue29() {
		return value29;
	}
	public final void setValue29(float value29) {
		this.value29 = value29;
	}
	public final float getValue30() {
		return value30;
	}
	public final void setValue30(float value30) {
		this.value30 = value30;
	}
	public final void setValue31(float value31) {
		this.value31 = value31;
	}
	public final void setValue32(float value32) {
		this.value32 = value32;
	}
	public final float getValue33() {
		return value33;
	}
	public final void setValue33(float value33) {
		this.value33 = value33;
	}
	public final float getValue34() {
		return value34;
	}
	public final void setValue34(float value34) {
		this.value34 = value34;
	}
	public final float getValue35() {
		return value35;
	}
	public final void setValue35(float value35) {
		this.value35 = value35;
	}
	public final float getValue36() {
		return value36;
	}
	public final void setValue36(float value36) {
		this.value36 = value36;
	}
	public final float getValue37() {
		return value37;
	}
	public final void setValue37(float value37) {
		this.value37 = value37;
	}
	public final float getValue38() {
		return value38;
	}
	public final void setValue38(float value38) {
		this.value38 = value38;
	}
	public final float getValue39() {
		return value39;
	}
	public final void setValue39(float value39) {
		this.value39 = value39;
	}
	public final float getValue40() {
		return value40;
	}
	public final void setValue40(float value40) {
		this.value40 = value40;
	}
	public final void setValue41(float value41) {
		this.value41 = value41;
	}
	public final float getValue42() {
		return value42;
	}
	public final void setValue42(float value42) {
		this.value42 = value42;
	}
	public final float getValue43() {
		return value43;
	}
	public final void setValue43(float value43) {
		this.value43 = value43;
	}
	public final float getValue44() {
		return value44;
	}
	public final void setValue44(float value44) {
		this.value44 = value44;
	}
	public final float getValue45() {
		return value45;
	}
	public final void setValue45(float value45) {
		this.value45 = value45;
	}
	public final float getValue46() {
		return value46;
	}
	public final void setValue46(float value46) {
		this.value46 = value46;
	}
	public final void setValue47(float value47) {
		this.value47 = value47;
	}
	public final long getValue48() {
		return value48;
	}
	public final void setValue48(long value48) {
		this.value48 = value48;
	}
	public final long getValue49() {
		return value49;
	}
	public final void setValue49(long value49) {
		this.value49 = value49;
	}
	public final long getValue50() {
		return value50;
	}
	public final void setValue50(long value50) {
		this.value50 = value50;
	}
	public final float getValue51() {
		return value51;
	}
	public final void setValue51(float value51) {
		this.value51 = value51;
	}
	public final float getValue52() {
		return value52;
	}
	public final void setValue52(float value52) {
		this.value52 = value52;
	}
	public final float getValue53() {
		return value53;
	}
	public final void setValue53(float value53) {
		this.value53 = value53;
	}
	public final float getValue54() {
		return value54;
	}
	public final void setValue54(float value54) {
		this.value54 = value54;
	}
	public final float getValue55() {
		return value55;
	}
	public final void setValue55(float value55) {
		this.value55 = value55;
	}
	public final void setValue56(char value56) {
		this.value56 = value56;
	}
	public final String getValue57() {
		return value57;
	}
	public final void setValue57(String value57) {
		this.value57 = value57;
	}
	public final float getValue58() {
		return value58;
	}
	public final void setValue58(float value58) {
		this.value58 = value58;
	}
	public final float getValue59() {
		return value59;
	}
	public final void setValue59(float value59) {
		this.value59 = value59;
	}
	public final String getValue60() {
		return value60;
	}
	public final void setValue60(String value60) {
		this.value60 = value60;
	}
	public final float getValue61() {
		return value61;
	}
	public final void setValue61(float value61) {
		this.value61 = value61;
	}
	public final float getValue62() {
		return value62;
	}
	public final void setValue62(float value62) {
		this.value62 = value62;
	}
	public final float getValue63() {
		return value63;
	}
	public final void setValue63(float value63) {
		this.value63 = value63;
	}
	public final float getValue64() {
		return value64;
	}
	public final void setValue64(float value64) {
		this.value64 = value64;
	}
	public final float getValue65() {
		return value65;
	}
	public final void setValue65(float value65) {
		this.value65 = value65;
	}
	public final float getValue66() {
		return value66;
	}
	public final void setValue66(float value66) {
		this.value66 = value66;
	}
	public final float getValue67() {
		return value67;
	}
	public final void setValue67(float value67) {
		this.value67 = value67;
	}
	public final float getValue68() {
		return value68;
	}
	public final void setValue68(float value68) {
		this.value68 = value68;
	}
	public final void setValue69(float value69) {
		this.value69 = value69;
	}
	public final String getValue70() {
		return value70;
	}
	public final void setValue70(String value70) {
		this.value70 = value70;
	}
	public final void setValue71(String value71) {
		this.value71 = value71;
	}
	public final float getValue72() {
		return value72;
	}
	public final void setValue72(float value72) {
		this.value72 = value72;
	}
	public final void setValue73(float value73) {
		this.value73 = value73;
	}
	public final void setValue74(float value74) {
		this.value74 = value74;
	}
}
