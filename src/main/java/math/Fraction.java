/*
 * Rational number with a long numerator and an int denominator. add brings both to a common
 * denominator and reduces by gcd, subtract adds the negated other, and scaleTo re-expresses the
 * value over a given denominator, caching results per instance under its lock.
 */
package math;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Fraction represents a simple fraction, were both numerator and denominator are integers.
 * It is immutable
 */
public class Fraction
{
	public long num; //Numerator
	public int den; //Denominator
	public ReentrantLock lock;
	public ArrayList<Fraction> scaledCache;

	public Fraction(long num, int den)
	{
		this.num = num;
		this.den = den;
		lock = new ReentrantLock();
	}

	/**
	 * Euclid's method: gcd(12,18) goes to gcd(18,12), gcd(12,6), gcd(6,0), giving 6; a
	 * non-positive second argument returns the first.
	 */
	public final long gcd(long num1, long num2) {
		if (num2 > 0) {
			return gcd(num2, num1 % num2);
		} else {
			return num1;
		}
	}

	public Fraction add(Fraction other) {
		long num = 0;
		long den = 0;

		if (this.den == other.den) {
			// Equal denominators just add numerators without reducing, so 1/4 + 1/4 gives 2/4.
			return new Fraction(this.num + other.num, other.den);
		} else {
			num = (this.num * other.den) + (other.num * this.den);
			den = (long) this.den * (long) other.den;
		}

		boolean negative = false;
		if (num < 0 || den < 0) {
			negative = true;
		}

		// 1/6 + 1/3 gives 9/18, gcd 9, so 1/2; the sign is taken off first and put back on the
		// numerator.
		long gcd = gcd(Math.abs(num), Math.abs(den));

		if (gcd > 0) {
			num = Math.abs(num) / gcd;
			den = Math.abs(den) / gcd;
		}

		if (negative) {
			num = -num;
		}

		return new Fraction(num, (int)den);
	}

	public Fraction subtract(Fraction other) {
		return this.add(new Fraction( -other.num, other.den));
	}
	public Fraction scaleTo(long newDenom)
	{
		if( den == newDenom  )
		{
			return this;
		}

		Fraction cachedSolution = null;
		lock.lock();
		try {
			if (scaledCache != null) {
				Iterator<Fraction> it = scaledCache.iterator();
				while( it.hasNext() )
				{
					Fraction solution = it.next();
					if( solution.den == newDenom )
					{
						cachedSolution = solution;
						break;
					}
				}

				if( cachedSolution != null )
				{
					return cachedSolution;
				}
			}
		}finally {
			lock.unlock();
		}

		// A zero denominator is returned unchanged and not cached.
		if( den == 0 )
		{
			return this;
		}

		Fraction solution = null;
		// Exact divisor: 6/12 to quarters is 6/3 = 2, giving 2/4; a numerator that does not divide
		// evenly is truncated, so 5/12 gives 1/4.
		if( den >= newDenom && (den % newDenom) == 0 )
		{
			solution = new Fraction( num / (den/newDenom), (int)newDenom );
		}
		else if( den < newDenom && (newDenom % den) == 0 ) //Scale up when it is a whole number
		{
			solution = new Fraction( num * (newDenom/den), (int)newDenom );
		}
		else
		{
			// Otherwise the value is computed in double and truncated toward zero: 1/3 over 10
			// gives 3/10.
			solution = new Fraction( (long)((double)num * ((double)newDenom/(double)den)), (int)newDenom );
		}
		lock.lock();
		try {
			if (scaledCache == null) {
				scaledCache = new ArrayList<Fraction>();
			}
			scaledCache.add(solution);
		}finally {
			lock.unlock();
		}

		return solution;
	}

}
