/*
 * Holds an artist's name, fixed at construction, and an album count that stays 0 until it is set
 * separately.
 */
package es.brivolor.remoteformac.itunesRemote.model;

public class Artist {
	
	String name; 
	int numberAlbums;
			
	
	public Artist(String name) {
		this.name = name;
	}


	public void setNumberAlbums(int numberAlbums) {
		this.numberAlbums = numberAlbums;
	}


	public String getName() {
		return name;
	}


	public int getNumberAlbums() {
		return numberAlbums;
	}
	
	
}
