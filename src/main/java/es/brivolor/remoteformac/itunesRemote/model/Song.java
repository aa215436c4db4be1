package es.brivolor.remoteformac.itunesRemote.model;

public class Song {

	String name;
	Album album;

	public Song(String name, Album album) {
		this.name = name;
		this.album = album;
	}

	public String getName() {
		return name;
	}

	public Album getAlbum() {
		return album;
	}
}
