package com.melvero.mca.gvpclient.async;

/**
 * Supplies the value that AsyncLoader.runAsync hands to LoadCallback.onSuccess.
 */
public abstract class ValueLoader<T> {
	
	public abstract  T load();
	
	// Derived from the current time and a random factor, not from identity alone
	@Override
	public int hashCode(){
		final int s = super.hashCode();
		final long l = System.currentTimeMillis() / s;
		final double r = Math.random();
		
		return new Double(l * r * 1000).intValue();
	}
	
}
