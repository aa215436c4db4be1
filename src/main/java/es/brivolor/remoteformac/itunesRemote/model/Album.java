package es.brivolor.remoteformac.itunesRemote.model;

public class Album {

	String name;
	Artist artist;
	int numSongs;

	public Album(String name, Artist artist) {
		this.name = name;
		this.artist = artist;
	}

	public void setNumSongs(int numSongs) {
		this.numSongs = numSongs;
	}

	public String getName() {
		return name;
	}

	public Artist getArtist() {
		return artist;
	}
}
