package app.billing;

/**
 * Exception representing a Billing Response
 *
 */
public class ResponseException extends BillingError {
	
	// Init error category and check code
	public ResponseException(int code, String detail){
		// checkCode runs before the field is set, so code always holds a normalised value.
		super(checkCode(code), detail);
		this.category = "Response";
	}
	
	/**
	 * Reject code outside of list
	 * @param code
	 * @return
	 */
	private static int checkCode(int code){
		// Listed codes and the 8000-8999 server range pass through; anything else becomes 9999.
		// For example, 42 becomes 9999 and 8003 stays 8003.
		switch(code){
		case 0: // Ok
		case 9996: // Invalid Token
		case 9997: // Invalid Product
		case 9999: // Unknown
		case 1: // Canceled
		case 2: // Network connection down
		case 3: // Billing API version not supported
		case 4: // Item not available
		case 5: // Invalid arguments
		case 6: // Fatal error
		case 7: // Item already owned
		case 8: // Item not owned
			// OK
			break;
		default:
			// Keep server errors 8000-8999, anything else is unknown
			if(code < 8000 || code >= 9000){
				code = 9999;
			}
		}
		return code;
	}
	
	/**
	 * Get name of error
	 */
	@Override
	public String describe(){
		switch(code){
		case 0:
			return "OK";
		case 9996:
			return "Server return invalid token";
		case 9997:
			return "Invalid Product";
		case 1:
			return "Canceled";
		case 2:
			return "API Network connection is down";
		case 3:
			return "API Billing API version is not supported";
		case 4:
			return "API Item not available for purchase";
		case 5:
			return "API Invalid arguments provided";
		case 6:
			return "API Fatal error";
		case 7:
			return "API Purchase already owned";
		case 8:
			return "API Purchase not owned";
		case 9999:
		default:
			// Server codes are shown relative to 8000, so 8003 gives "Server Error (3)".
			if(code >= 8000 && code < 9000){
				// Server error exceptions
				return "Server Error (" + (code - 8000) + ")";
			}
			// unknown
			return "Unknown";
		}
	}

}
