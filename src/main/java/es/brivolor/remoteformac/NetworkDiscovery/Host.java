/*
 * Holds a host's display name and address string; the constructor takes the name first and the
 * address second.
 */
package es.brivolor.remoteformac.NetworkDiscovery;

public class Host {
	/**
	 *  Host data class to represent host
	 */
	private String host, name;

	public String getHost(){
		return host;
	}

	public String getName(){
		return name;
	}

	public Host(String name, String host){
		this.host = host;
		this.name = name;
	}
	@Override public String toString(){
		return "host: "+host+" with name: "+name;
	}

}
