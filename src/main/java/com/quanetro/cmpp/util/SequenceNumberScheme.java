package com.quanetro.cmpp.util;

/**
 * This interface defines a contract for sequence number generator.
 */

public
interface SequenceNumberScheme{
	/**
	 * Value that peek returns when an implementation cannot report its current number; check for
	 * it before treating a peek result as a sequence number.
	 */
	int
		PEEK_UNSUPPORTED = -1;

	/**
	 * This method is used to generate the next sequence number.
	 * @return	the next sequence number
	 * @see		#getAndAdd(int)
	 */
	int
	nextNumber();

	/**
	 * This method is used to get and then increase the current 
	 * sequence number by specified delta.
	 * @param	delta the delta that the current sequence number is increased by 
	 * @return	the current sequence number
	 */
	int
	getAndAdd(int delta);

	/**
	 * This method is used to get the current sequence number where the nextNumber() 
	 * is to be generated off.
	 * @return	the current sequence number
	 */
	int
	peek();
	/**
	 * This method is used to get the current sequence number where the getAndAdd(deta) 
	 * is to be generated off.
	 * @param deta the delta that the current sequence number is increased by
	 * @return	the current sequence number
	 */
	int
	peek(int deta);
	/**
	 * This method is used to reset the current sequence number.
	 */
	void
	reset();
}
