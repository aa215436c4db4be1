/*
 * Lists the Mac applications the remote can drive and, for each, the shell commands to send and
 * the screen buttons that trigger them. Each constant's init() calls add() once per button,
 * pairing an osascript command line with a view id, so getCmds() and getIds() are parallel lists
 * where index i of one belongs with index i of the other. getLayout() picks the screen whose
 * buttons carry those ids, getIconId() the picture shown for the application, and getTitle() the
 * label. The lists are filled once, when the constant is created, because the enum constructor
 * calls init().
 */
package es.brivolor.remoteformac.model;

import android.content.Context;

import es.brivolor.remoteformac.R;

import java.util.ArrayList;

public enum MacApp {
	iTunes() {

		// The layout must contain every view id that init() below registers, so that each command
		// has a button to attach to.
		public int getLayout() {
			return R.layout.media_layout;
		}

		// Six commands fill all six media buttons; the same six ids recur in VLC, while Spotify
		// and MplayerX leave out the fast-forward and rewind pair.
		public void init() {
			add("osascript -e 'tell application \"itunes\" to playpause'",
					R.id.play_media);
			add("osascript -e 'tell application \"itunes\" to stop'",
					R.id.stop_media);
			add("osascript -e 'tell application \"itunes\" to previous track'",
					R.id.prev_media);
			add("osascript -e 'tell application \"itunes\" to next track'",
					R.id.next_media);
			add("osascript -e 'tell application \"itunes\" to fast forward'",
					R.id.ff_media);
			add("osascript -e 'tell application \"itunes\" to rewind'",
					R.id.rw_media);
		}

		public int getIconId() {
			return R.drawable.itunes;
		}
	},

	VLC() {
		public int getLayout() {
			return R.layout.media_layout;
		}

		protected void init() {
			add("osascript -e 'tell application \"VLC\" to play'",
					R.id.play_media);
			add("osascript -e 'tell application \"VLC\" to stop'",
					R.id.stop_media);
			add("osascript -e 'tell application \"VLC\" to previous'",
					R.id.prev_media);
			// VLC goes by "previous" and "next" rather than the "previous track" wording used by
			// iTunes and Spotify.
			add("osascript -e 'tell application \"VLC\" to next'", R.id.next_media);
			add("osascript -e 'tell application \"VLC\" to step forward 4'",
					R.id.ff_media);
			add("osascript -e 'tell application \"VLC\" to step backward 4'",
					R.id.rw_media);
		}

		public int getIconId() {
			return R.drawable.vlc;
		}
	},

	Spotify() {
		public int getLayout() {
			// This layout has no fast-forward or rewind buttons, matching init() below, which
			// registers only play, stop, previous and next.
			return R.layout.media_layout_no_ffrw;
		}

		@Override
		protected void init() {
			add("osascript -e 'tell application \"spotify\" to playpause'",
					R.id.play_media);
			add("osascript -e 'tell application \"spotify\" to pause'",
					R.id.stop_media);
			add("osascript -e 'tell application \"spotify\" to previous track'",
					R.id.prev_media);
			add("osascript -e 'tell application \"spotify\" to next track'",
					R.id.next_media);

		}

		public int getIconId() {
			return R.drawable.spotify;
		}
	},

	Quicktime() {
		public int getLayout() {
			// This layout has no previous or next buttons, so init() below registers only play,
			// stop, rewind and fast-forward.
			return R.layout.media_layout_no_nextprev;
		}

		@Override
		protected void init() {
			// Several -e arguments join into one AppleScript block that checks whether document 1
			// is playing and then pauses or plays it, so the single play button both starts and
			// pauses playback.
			add("osascript -e 'tell application \"QuickTime Player\"' "
					+ "-e 'if document 1 is playing then' "
					+ "-e 'pause document 1' "
					+ "-e 'else' " + "-e 'play document 1' "
					+ "-e 'end if' " + "-e 'end tell' ", R.id.play_media);
			add("osascript -e 'tell application \"quicktime player \" to stop document 1'",
					R.id.stop_media);
			add("osascript -e 'tell application \"quicktime player\" to step backward document 1 by 3000'",
					R.id.rw_media);
			add("osascript -e 'tell application \"quicktime player\" to step forward document 1 by 3000'",
					R.id.ff_media);

		}

		public int getIconId() {
			return R.drawable.quicktime;
		}
	},

	MplayerX() {

		public int getLayout() {
			// MplayerX shares Spotify's layout without fast-forward and rewind; its previous and
			// next buttons move by episode.
			return R.layout.media_layout_no_ffrw;
		}

		@Override
		protected void init() {
			add("osascript -e 'tell application \"mplayerx\" to playpause'",
					R.id.play_media);
			add("osascript -e 'tell application \"mplayerx\" to stop'",
					R.id.stop_media);
			add("osascript -e 'tell application \"mplayerx\" to goto previous episode'",
					R.id.prev_media);
			add("osascript -e 'tell application \"mplayerx\" to goto next episode'",
					R.id.next_media);

		}

		public int getIconId() {
			return R.drawable.mplayerx;
		}

	},

	Iphoto() {
		@Override
		public int getLayout() {
			return R.layout.slide_layout;

		}

		@Override
		protected void init() {

			add("osascript -e 'tell application \"iphoto\" to stop slideshow'",
					R.id.stop_slide);
			add("osascript -e 'tell application \"iphoto\" to previous slide'",
					R.id.prev_slide);
			add("osascript -e 'tell application \"iphoto\" to next slide'",
					R.id.next_slide);
		}

		@Override
		public int getIconId() {
			return R.drawable.iphoto;
		}

	},
	Powerpoint() {
		@Override
		public int getLayout() {
			return R.layout.slide_layout;

		}

		@Override
		protected void init() {

			add("osascript -e 'tell application \"Microsoft PowerPoint\" to go to first slide (slide show view of slide show window 1)'",
					R.id.first_slide);
			add("osascript -e 'tell application \"Microsoft PowerPoint\" to go to last slide (slide show view of slide show window 1)'",
					R.id.last_slide);
			add("osascript -e 'tell application \"Microsoft PowerPoint\" to exit slide show slide show view of slide show window of active presentation'",
					R.id.stop_slide);
			add("osascript -e 'tell application \"Microsoft PowerPoint\" to go to previous slide (slide show view of slide show window 1)'",
					R.id.prev_slide);
			add("osascript -e 'tell application \"Microsoft PowerPoint\" to go to next slide (slide show view of slide show window 1)'",
					R.id.next_slide);
			add("osascript -e 'tell application \"Microsoft PowerPoint\"  to run slide show slide show settings of active presentation'",
					R.id.play_slide);
		}

		@Override
		public int getIconId() {
			return R.drawable.powerpoint;
		}

	},
	/**
	 * Preview is the only constant that passes a title resource, so its getTitle() comes from the
	 * string resources rather than the constant name.
	 */
	Preview(R.string.preview_title) {
		@Override
		public int getLayout() {
			return R.layout.slide_layout;

		}

		@Override
		protected void init() {
			// Each Preview command first brings Preview to the front through System Events and
			// then sends one key code, so the keystroke reaches Preview rather than whichever
			// application was active; the buttons differ only in the code sent.
			add("osascript -e 'tell application \"system events\"' "
					+ "-e 'tell application \"Preview\" to activate' "
					+ "-e 'key code 121' " + "-e 'end tell'",
					R.id.first_slide);
			add("osascript -e 'tell application \"system events\"' "
					+ "-e 'tell application \"Preview\" to activate' "
					+ "-e 'key code 116' " + "-e 'end tell'", R.id.prev_slide);
			add("osascript -e 'tell application \"system events\"' "
					+ "-e 'tell application \"Preview\" to activate' "
					+ "-e 'key code 125' " + "-e 'end tell'", R.id.play_slide);
			add("osascript -e 'tell application \"system events\"' "
					+ "-e 'tell application \"Preview\" to activate' "
					+ "-e 'key code 126' " + "-e 'end tell'", R.id.next_slide);
			add("osascript -e 'tell application \"system events\"' "
					+ "-e 'tell application \"Preview\" to activate' "
					+ "-e 'key code 124' " + "-e 'end tell'", R.id.last_slide);
			add("osascript -e 'tell application \"system events\"' "
					+ "-e 'tell application \"Preview\" to activate' "
					+ "-e 'key code 123' " + "-e 'end tell'", R.id.stop_slide);
		}

		@Override
		public int getIconId() {
			return R.drawable.preview;
		}

	},
	Keynote {
		@Override
		public int getLayout() {
			return R.layout.slide_layout;

		}

		@Override
		protected void init() {

			add("osascript -e 'tell application \"Keynote\" to stop slideshow'",
					R.id.stop_slide);
			add("osascript -e 'tell application \"Keynote\" to show previous'",
					R.id.prev_slide);
			add("osascript -e 'tell application \"Keynote\" to show next'",
					R.id.next_slide);
			add("osascript -e 'tell application \"Keynote\"  to start slideshow'",
					R.id.play_slide);
		}

		@Override
		public int getIconId() {
			return R.drawable.keynote;
		}

	},
	/**
	 * system overrides getLayout and init but not getIconId, so calling getIconId() on it reaches
	 * the base method and throws.
	 */
	system() {
		@Override
		public int getLayout() {
			return R.layout.system_settings_layout;

		}

		@Override
		protected void init() {
			add("osascript -e 'tell application \"Finder\" to sleep'",
					R.id.sleep_btn);
			add("osascript -e 'tell application \"Finder\" to shut down'",
					R.id.shutdown_btn);
			add("osascript -e 'tell application \"System Events\" to key code 107'",
					R.id.brightness_down_btn);
			add("osascript -e 'tell application \"System Events\" to key code 113'",
					R.id.brightness_up_btn);
			// The fullscreen command looks up the frontmost process by name and sends it the
			// keystroke, so it acts on whatever application is in front.
			add("osascript -e 'tell application \"System Events\"' "
					+ "-e 'set app_name to name of the first process whose frontmost is true' "
					+ "-e 'tell process app_name' "
					+ "-e 'keystroke \"f\" using {control down, command down}' "
					+ "-e 'end tell' " + "-e 'end tell'", R.id.fullscreen_btn);
		}

	};

	/**
	 * Filled only through add(), which appends to this list and to ids together, keeping the two
	 * lists the same length and aligned.
	 */
	private ArrayList<String> cmds = new ArrayList<String>();
	private ArrayList<Integer> ids = new ArrayList<Integer>();
	/**
	 * -1 marks "no title resource"; getTitle() then falls back to the constant name.
	 */
	private int idTitle;

	/**
	 * this() runs init() and sets idTitle to -1 first, and the assignment below then replaces -1
	 * with the given resource id.
	 */
	MacApp(int title) {
		this();
		idTitle = title;
	}

	/**
	 * init() runs after the field initializers above, so cmds and ids already exist when the
	 * constant's add() calls reach them.
	 */
	MacApp() {
		init();
		idTitle = -1;
	}

	/**
	 * For example, VLC has idTitle -1 and returns "VLC", while Preview looks up
	 * R.string.preview_title through the given Context.
	 */
	public String getTitle(Context c) {
		return idTitle == -1 ? this.name() : c.getResources()
				.getString(idTitle);
	}

	/**
	 * Every constant overrides this, so the exception is reached only by a constant added without
	 * an override.
	 */
	public int getLayout() {
		throw new RuntimeException("not implemented");

	}

	/**
	 * Called from the constructor; a constant that does not override it throws while the enum is
	 * being initialized.
	 */
	protected void init() {
		throw new RuntimeException("not implemented");

	}

	/**
	 * Appending to both lists in one call is what keeps a command and its button id at the same
	 * index.
	 */
	protected void add(String cmd, int id) {
		cmds.add(cmd);
		ids.add(id);
	}

	/**
	 * Returns the list itself, which every caller shares, so any change made through it alters
	 * this constant for the rest of the app.
	 */
	public ArrayList<Integer> getIds() {
		return ids;
	}

	public ArrayList<String> getCmds() {
		return cmds;
	}

	/**
	 * Every constant except system overrides this.
	 */
	public int getIconId() {
		throw new RuntimeException("not implemented");
	}

	@Override
	public String toString() {
		// For example, VLC registers six commands and prints "VLC : 6 commands".
		return name() + " : " + cmds.size() + " commands";
	}
}
