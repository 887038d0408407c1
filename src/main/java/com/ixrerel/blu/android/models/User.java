package com.ixrerel.blu.android.models;

/**
 * The signed-in user of the legacy generation, as MyDbSQLite stores it (one row per login) and the
 * legacy screens read it. The fields are public, as those screens read them directly; the
 * accessors are routes to the same state.
 */
public class User {
	public String sessionId;
	public String userId;
	public String customerType;
	public String firstName;
	public String lastName;
	public String email;
	public String mobilePhone;
	public String pw;
	public String contract;

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getCustomerType() {
		return customerType;
	}

	public void setCustomerType(String customerType) {
		this.customerType = customerType;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public void setPw(String pw) {
		this.pw = pw;
	}

	public void setContract(String contract) {
		this.contract = contract;
	}
}
