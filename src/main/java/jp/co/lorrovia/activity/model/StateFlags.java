package jp.co.lorrovia.activity.model;

/**
 * Plain holder of boolean flags. Every field is false until its setter runs. The fields are
 * package-private, so classes in this package can read or write them directly and bypass the
 * accessors.
 */
public class StateFlags {
	boolean flagY;
	boolean flagV;
	boolean flagU;
	boolean flagW;
	boolean flagX;
	boolean extraU;
	boolean extraV;
	boolean extraW;
	boolean extraX;
	boolean extraY;
	boolean extraZ;
	boolean extraG;
	boolean flagA;
	boolean flagB;
	boolean flagC;
	boolean flagD;
	boolean flagE;
	boolean flagF;
	boolean flagG;
	boolean flagH;
	boolean flagI;
	boolean flagJ;
	boolean flagK;
	boolean flagL;
	boolean flagM;
	boolean flagN;
	boolean flagO;
	boolean flagP;
	boolean flagQ;
	boolean flagR;
	boolean flagS;
	boolean flagT;
	boolean flagZ;

	public void setFlagV(boolean flagV) {
		this.flagV = flagV;
	}

	public boolean getFlagU() {
		return flagU;
	}

	public void setFlagW(boolean flagW) {
		this.flagW = flagW;
	}

	public boolean getFlagV() {
		return flagV;
	}

	public void setFlagX(boolean flagX) {
		this.flagX = flagX;
	}

	public boolean getFlagW() {
		return flagW;
	}

	/**
	 * extraG is the only extra field whose accessor letter matches the field's own letter.
	 */
	public void setExtraG(boolean extraG) {
		this.extraG = extraG;
	}

	public boolean getFlagX() {
		return flagX;
	}

	public boolean getFlagA() {
		return flagA;
	}

	public boolean getFlagY() {
		return flagY;
	}

	public boolean getExtraG() {
		return extraG;
	}

	/**
	 * The Extra A to F accessors map to fields with other letters: A to extraU, B to extraV, C to
	 * extraW, D to extraX, E to extraY and F to extraZ. When renaming a field, change the accessor
	 * pair that uses it, not the pair with the same letter.
	 */
	public void setExtraC(boolean extraC) {
		this.extraW = extraC;
	}

	public boolean getExtraC() {
		return extraW;
	}

	public void setExtraD(boolean extraD) {
		this.extraX = extraD;
	}

	public boolean getExtraD() {
		return extraX;
	}

	public void setExtraE(boolean extraE) {
		this.extraY = extraE;
	}

	public boolean getExtraE() {
		return extraY;
	}

	public void setExtraF(boolean extraF) {
		this.extraZ = extraF;
	}

	public boolean getExtraF() {
		return extraZ;
	}

	public void setFlagZ(boolean flagZ) {
		this.flagZ = flagZ;
	}

	public boolean getFlagZ() {
		return flagZ;
	}

	public void setExtraA(boolean extraA) {
		this.extraU = extraA;
	}

	public boolean getExtraA() {
		return extraU;
	}

	public void setExtraB(boolean extraB) {
		this.extraV = extraB;
	}

	public boolean getExtraB() {
		return extraV;
	}

	public void setFlagY(boolean flagY) {
		this.flagY = flagY;
	}

	public boolean getFlagB() {
		return flagB;
	}

	public void setFlagA(boolean flagA) {
		this.flagA = flagA;
	}

	public boolean getFlagC() {
		return flagC;
	}

	public void setFlagB(boolean flagB) {
		this.flagB = flagB;
	}

	public boolean getFlagD() {
		return flagD;
	}

	public void setFlagC(boolean flagC) {
		this.flagC = flagC;
	}

	public boolean getFlagE() {
		return flagE;
	}

	public void setFlagE(boolean flagE) {
		this.flagE = flagE;
	}

	public boolean getFlagF() {
		return flagF;
	}

	public void setFlagF(boolean flagF) {
		this.flagF = flagF;
	}

	public boolean getFlagG() {
		return flagG;
	}

	public void setFlagG(boolean flagG) {
		this.flagG = flagG;
	}

	public boolean getFlagH() {
		return flagH;
	}

	public void setFlagH(boolean flagH) {
		this.flagH = flagH;
	}

	public boolean getFlagI() {
		return flagI;
	}

	public void setFlagI(boolean flagI) {
		this.flagI = flagI;
	}

	public boolean getFlagJ() {
		return flagJ;
	}

	public void setFlagK(boolean flagK) {
		this.flagK = flagK;
	}

	public boolean getFlagK() {
		return flagK;
	}

	public void setFlagL(boolean flagL) {
		this.flagL = flagL;
	}

	public boolean getFlagL() {
		return flagL;
	}

	public void setFlagM(boolean flagM) {
		this.flagM = flagM;
	}

	public boolean getFlagM() {
		return flagM;
	}

	public void setFlagO(boolean flagO) {
		this.flagO = flagO;
	}

	public boolean getFlagN() {
		return flagN;
	}

	public void setFlagP(boolean flagP) {
		this.flagP = flagP;
	}

	public boolean getFlagO() {
		return flagO;
	}

	public void setFlagQ(boolean flagQ) {
		this.flagQ = flagQ;
	}

	public boolean getFlagP() {
		return flagP;
	}

	public void setFlagR(boolean flagR) {
		this.flagR = flagR;
	}

	public boolean getFlagQ() {
		return flagQ;
	}

	public void setFlagS(boolean flagS) {
		this.flagS = flagS;
	}

	public boolean getFlagR() {
		return flagR;
	}

	public void setFlagT(boolean flagT) {
		this.flagT = flagT;
	}

	public boolean getFlagS() {
		return flagS;
	}

	public void setFlagU(boolean flagU) {
		this.flagU = flagU;
	}

	public boolean getFlagT() {
		return flagT;
	}

}
