package app.billing;

/**
 * Billing error with category, code and detail
 *
 */
public class BillingError extends Exception {
	
	// Exception type
	public String category = "Unknown";
	
	// User readable error, given by each error category
	public String describe(){
		throw null;
	};
	
	// Server/local error code
	public int code;
	
	// Detailed message
	public String detail = "";
	
	// Save info
	public BillingError(int code, String detail){
		super();
		this.code = code;
		this.detail = detail;
	}
	
	// Inflate error message
	@Override
	public String getMessage(){
		// Example with an empty detail: Response(4) API Item not available for purchase;
		return category + "(" + code + ") " + describe() + ";" + detail;
	}
	
}
