/*
 * An empty checked exception type with no fields or behaviour of its own.
 */
package app.billing.error;

public class BillingException extends Exception {
    
}
