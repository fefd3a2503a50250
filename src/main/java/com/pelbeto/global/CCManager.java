/*
 * Keeps one process-wide list of CustomMode records, reached through getInstance, which creates
 * the instance on its first call. Records are appended as given, so several may share an id:
 * lookup returns the earliest one added, while deletion removes every match.
 */
package com.pelbeto.global;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CCManager {
	private static CCManager manager = null;
	
	private List<CustomMode> savelist = new ArrayList<CustomMode>();

	private CCManager(){
	}

	public static synchronized CCManager getInstance(){
		if(manager == null){
			synchronized (CCManager.class) {
				if(manager == null)
					manager = new CCManager();
			}
		}
		return manager;
	}
	
	public void addGets(CustomMode mode){
		savelist.add(mode);
	}
	
	public CustomMode findModeByMesgId(int mesgId){
		for(CustomMode mode : savelist){
			if(mode.getMesgId() == mesgId){
				return mode;
			}
		}
		// Reached when no record has the id, including when the list is empty.
		return null;
	}
	
	public void deleteModeByMesgId(int mesgId){
		Iterator<CustomMode> iterator = savelist.iterator();
		while (iterator.hasNext()) {
			if(iterator.next().getMesgId() == mesgId){
				iterator.remove();
			}
		}
	}
	
	public void clearAllModes(){
		savelist.clear();
	}
	
}
