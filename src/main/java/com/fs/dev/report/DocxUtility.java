/*
 * Static list-position checks that print their result, using the first index where List.indexOf
 * finds the object by equals.
 */
package com.fs.dev.report;

import java.util.List;

public class DocxUtility {
		
	public static boolean pageBreak(Object object, List<Object> list) {
	
		if ( list == null || object == null )
			return false;
		
		int index = list.indexOf(object);
		int size = list.size();
		
		System.out.println("index = " + index + ", size = " + size);
		// True for all but the last element: in [a, b, c], a and b give true, c false. An absent
		// object gives -1, true for any non-empty list.
		if ( index < size-1 )
			return true;
	
		return false;
	
	}
	
	public static boolean hasNext(Object object, List<Object> list) {
	
		boolean result = false;
		
		if ( list != null && object != null ) {
		
			int index = list.indexOf(object);
			int size = list.size();
			
			System.out.println("index = " + index + ", size = " + size);
			if ( index < size-1 )
				result = true;
		}
		
		System.out.println("hasNext = " + result);
		return result;
	
	}
	
	public static boolean indexLessThan(Object object, List<Object> list, int index) {	

		boolean result = false;
		
		if ( list != null && object != null ) {
	
			int seqno = list.indexOf(object);
			
			// An absent object counts as -1, so any index of 0 or more gives true.
			if ( seqno < index )
				result = true;
		}
				
		System.out.println("indexLessThan = " + result);
		return result;
	
	}
	
	
}
