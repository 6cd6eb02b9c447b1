package app.billing;

/**
 * Exception representing a Billing System error
 *
 */
public class SystemException extends BillingError {
	
	// Init error category and check code
	public SystemException(int code){
		// The detail is always empty for this category.
		super(code, "");
		this.category = "System";
	}
	
	/**
	 * Get name of error
	 */
	@Override
	public String describe(){
		// Only 0 and -1 to -4 have names; every other code describes as Unknown.
		switch(code){
		case 0:
			return "OK";
		case -4:
			return "Invalid URL";
		case -3:
			return "Purchase Locked";
		case -2:
			return "System Error";
		case -1:
			return "Invalid JSON";
		default:
			return "Unknown";
		}
	}

}
