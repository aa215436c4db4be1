package es.brivolor.remoteformac.airfoil;

/**
 * An Airfoil speaker as listed by the Mac: its name, volume (0..1) and whether it is connected.
 */
public class Speaker {

	private String name;
	private float volume;
	private boolean enabled;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public float getVolume() {
		return volume;
	}

	public void setVolume(float volume) {
		this.volume = volume;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
