/*
 * Holds a fixed set of independent yes/no flags with get and set accessors, and no logic ties one
 * flag to another, so any combination is allowed. Every flag starts false because no constructor
 * is declared and Java initialises boolean fields to false. The fields have package access, so
 * classes in this package can also read or write them directly without going through the
 * accessors.
 */
package jp.co.lorrovia.activity.model;

/**
 * No equals, hashCode or toString is declared, so two instances holding the same flags are still
 * unequal under equals, which compares identity.
 */
public class StateFlags {
	/**
	 * Every field is read through a get-prefixed getter rather than an is-prefixed one, and each
	 * accessor touches only the field it names, with no checks or side effects.
	 */
	boolean serviceSmoking;
	boolean flagV;
	boolean flagU;
	boolean flagW;
	boolean serviceFranchise;
	boolean serviceRecycle;
	boolean serviceRefill;
	boolean serviceTicket;
	boolean servicePhoto;
	boolean servicePoint;
	boolean serviceEmoney;
	boolean serviceInsurance;
	boolean shopStandard;
	boolean shopNatural;
	boolean shop100;
	/**
	 * flagD, flagJ and flagN have a getter but no setter, so outside this package they read false
	 * unless code in the package assigns the field directly.
	 */
	boolean flagD;
	boolean flagE;
	boolean serviceAtm;
	boolean serviceCopier;
	boolean serviceParking;
	boolean serviceWifi;
	/**
	 * Getter only; see the note on flagD.
	 */
	boolean flagJ;
	boolean serviceDelivery;
	boolean flagL;
	boolean servicePost;
	/**
	 * Getter only; see the note on flagD.
	 */
	boolean flagN;
	boolean serviceCard;
	boolean flagP;
	boolean flagQ;
	boolean flagR;
	boolean flagS;
	boolean flagT;
	boolean serviceEvent;

	/**
	 * Accessor pairs are split across the class rather than kept together: setFlagV sits here and
	 * getFlagV a few methods below, and setFlagU sits near the end while getFlagU follows just
	 * below.
	 */
	public void setFlagV(boolean flagV) {
		this.flagV = flagV;
	}

	/**
	 * Returns what setFlagU last stored, or false if it was never called and no package code wrote
	 * the field.
	 */
	public boolean getFlagU() {
		return flagU;
	}

	public void setFlagW(boolean flagW) {
		this.flagW = flagW;
	}

	public boolean getFlagV() {
		return flagV;
	}

	public void setServiceFranchise(boolean serviceFranchise) {
		this.serviceFranchise = serviceFranchise;
	}

	public boolean getFlagW() {
		return flagW;
	}

	public void setServiceInsurance(boolean serviceInsurance) {
		this.serviceInsurance = serviceInsurance;
	}

	public boolean getServiceFranchise() {
		return serviceFranchise;
	}

	/**
	 * Returns false for a new instance; only setShopStandard or a direct field write from this
	 * package changes it.
	 */
	public boolean getShopStandard() {
		return shopStandard;
	}

	public boolean getServiceSmoking() {
		return serviceSmoking;
	}

	public boolean getServiceInsurance() {
		return serviceInsurance;
	}

	public void setServiceTicket(boolean serviceTicket) {
		this.serviceTicket = serviceTicket;
	}

	public boolean getServiceTicket() {
		return serviceTicket;
	}

	public void setServicePhoto(boolean servicePhoto) {
		this.servicePhoto = servicePhoto;
	}

	public boolean getServicePhoto() {
		return servicePhoto;
	}

	public void setServicePoint(boolean servicePoint) {
		this.servicePoint = servicePoint;
	}

	public boolean getServicePoint() {
		return servicePoint;
	}

	public void setServiceEmoney(boolean serviceEmoney) {
		this.serviceEmoney = serviceEmoney;
	}

	public boolean getServiceEmoney() {
		return serviceEmoney;
	}

	public void setServiceEvent(boolean serviceEvent) {
		this.serviceEvent = serviceEvent;
	}

	public boolean getServiceEvent() {
		return serviceEvent;
	}

	public void setServiceRecycle(boolean serviceRecycle) {
		this.serviceRecycle = serviceRecycle;
	}

	public boolean getServiceRecycle() {
		return serviceRecycle;
	}

	public void setServiceRefill(boolean serviceRefill) {
		this.serviceRefill = serviceRefill;
	}

	public boolean getServiceRefill() {
		return serviceRefill;
	}

	public void setServiceSmoking(boolean serviceSmoking) {
		this.serviceSmoking = serviceSmoking;
	}

	public boolean getShopNatural() {
		return shopNatural;
	}

	public void setShopStandard(boolean shopStandard) {
		this.shopStandard = shopStandard;
	}

	public boolean getShop100() {
		return shop100;
	}

	public void setShopNatural(boolean shopNatural) {
		this.shopNatural = shopNatural;
	}

	public boolean getFlagD() {
		return flagD;
	}

	public void setShop100(boolean shop100) {
		this.shop100 = shop100;
	}

	public boolean getFlagE() {
		return flagE;
	}

	public void setFlagE(boolean flagE) {
		this.flagE = flagE;
	}

	public boolean getServiceAtm() {
		return serviceAtm;
	}

	public void setServiceAtm(boolean serviceAtm) {
		this.serviceAtm = serviceAtm;
	}

	public boolean getServiceCopier() {
		return serviceCopier;
	}

	public void setServiceCopier(boolean serviceCopier) {
		this.serviceCopier = serviceCopier;
	}

	public boolean getServiceParking() {
		return serviceParking;
	}

	public void setServiceParking(boolean serviceParking) {
		this.serviceParking = serviceParking;
	}

	public boolean getServiceWifi() {
		return serviceWifi;
	}

	public void setServiceWifi(boolean serviceWifi) {
		this.serviceWifi = serviceWifi;
	}

	public boolean getFlagJ() {
		return flagJ;
	}

	public void setServiceDelivery(boolean serviceDelivery) {
		this.serviceDelivery = serviceDelivery;
	}

	public boolean getServiceDelivery() {
		return serviceDelivery;
	}

	public void setFlagL(boolean flagL) {
		this.flagL = flagL;
	}

	public boolean getFlagL() {
		return flagL;
	}

	public void setServicePost(boolean servicePost) {
		this.servicePost = servicePost;
	}

	public boolean getServicePost() {
		return servicePost;
	}

	public void setServiceCard(boolean serviceCard) {
		this.serviceCard = serviceCard;
	}

	public boolean getFlagN() {
		return flagN;
	}

	public void setFlagP(boolean flagP) {
		this.flagP = flagP;
	}

	public boolean getServiceCard() {
		return serviceCard;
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

	/**
	 * Pairs with getFlagU near the top of the class.
	 */
	public void setFlagU(boolean flagU) {
		this.flagU = flagU;
	}

	public boolean getFlagT() {
		return flagT;
	}

}
