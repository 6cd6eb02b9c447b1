/*
 * Range of two fractions; scale returns a new range with both ends moved to one denominator by
 * scaleTo.
 */
package math;

public class FractionRange
{
	public Fraction min;
	public Fraction max;

	public FractionRange( Fraction min, Fraction max )
	{
		this.min = min;
		this.max = max;
	}
	public FractionRange scale(int newDenom )
	{
		return new FractionRange( min.scaleTo(newDenom ), max.scaleTo(newDenom ) );
	}
}
