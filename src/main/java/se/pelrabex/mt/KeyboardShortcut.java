/*
 * Binds each shell and modelling action to one AWT key stroke and looks actions up by stroke.
 * Every constant builds its stroke from a key code and a modifier mask when the enum is loaded.
 * The masks come from the nested Mask class, which picks Ctrl or Cmd once from the OS name. After
 * all constants exist, a static block indexes them by stroke, so getShortcut can turn a stroke
 * from a key binding back into its shortcut.
 */
package se.pelrabex.mt;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.swing.KeyStroke;

/**
 * The keyboard shortcuts of the shell and the modelling views, each with its key stroke ("Menu" is Ctrl, or
 * Cmd on macOS).
 */
public enum KeyboardShortcut
{
	// shell
	TOGGLE_NAVIGATOR(KeyEvent.VK_N, Mask.MENU_SHIFT),
	OPEN_MODEL(KeyEvent.VK_O, Mask.MENU),
	NEW_MODEL(KeyEvent.VK_N, Mask.MENU),
	PRINT(KeyEvent.VK_P, Mask.MENU),
	CLOSE_TAB(KeyEvent.VK_W, Mask.MENU),
	SAVE_TO_IMAGE(KeyEvent.VK_S, Mask.MENU_SHIFT),
	PUBLISH(KeyEvent.VK_P, Mask.MENU_SHIFT),
	OBJECT_BROWSER(KeyEvent.VK_F, Mask.MENU),
	PERMISSION_SETTINGS(KeyEvent.VK_U, Mask.MENU_SHIFT),
	// editing
	ESC(KeyEvent.VK_ESCAPE, 0),
	COPY(KeyEvent.VK_C, Mask.MENU),
	COPY_SPECIAL(KeyEvent.VK_C, Mask.MENU_SHIFT),
	CUT(KeyEvent.VK_X, Mask.MENU),
	PASTE(KeyEvent.VK_V, Mask.MENU),
	PASTE_AS_COPY(KeyEvent.VK_V, Mask.MENU_SHIFT),
	DELETE(KeyEvent.VK_DELETE, 0),
	SELECT_ALL(KeyEvent.VK_A, Mask.MENU),
	UNDO(KeyEvent.VK_Z, Mask.MENU),
	REDO(KeyEvent.VK_Y, Mask.MENU),
	FREEZE(KeyEvent.VK_F, Mask.MENU_SHIFT),
	RELATION_TOOL(KeyEvent.VK_R, Mask.MENU),
	REFRESH_VIEW(KeyEvent.VK_F5, 0),
	EDIT_LABEL(KeyEvent.VK_F2, 0),
	PROPERTIES(KeyEvent.VK_ENTER, InputEvent.ALT_DOWN_MASK),
	FOLLOW_BREAKDOWN(KeyEvent.VK_B, Mask.MENU),
	SWITCH_SYMBOL(KeyEvent.VK_T, Mask.MENU),
	TOGGLE_QUICKDRAW(KeyEvent.VK_Q, Mask.MENU_SHIFT),
	// grid and zoom
	USE_GRID(KeyEvent.VK_G, Mask.MENU),
	SNAP_TO_GRID(KeyEvent.VK_G, Mask.MENU_SHIFT),
	ZOOM_IN(KeyEvent.VK_PLUS, Mask.MENU),
	ZOOM_IN_ALT(KeyEvent.VK_EQUALS, Mask.MENU),
	ZOOM_OUT(KeyEvent.VK_MINUS, Mask.MENU),
	ZOOM_RESET(KeyEvent.VK_0, Mask.MENU),
	// moving: 10 pixels with Shift, otherwise 1 pixel (or half a grid cell)
	MOVE_UP(KeyEvent.VK_UP, InputEvent.SHIFT_DOWN_MASK),
	MOVE_DOWN(KeyEvent.VK_DOWN, InputEvent.SHIFT_DOWN_MASK),
	MOVE_LEFT(KeyEvent.VK_LEFT, InputEvent.SHIFT_DOWN_MASK),
	MOVE_RIGHT(KeyEvent.VK_RIGHT, InputEvent.SHIFT_DOWN_MASK),
	MOVE_UP_SMALL(KeyEvent.VK_UP, 0),
	MOVE_DOWN_SMALL(KeyEvent.VK_DOWN, 0),
	MOVE_LEFT_SMALL(KeyEvent.VK_LEFT, 0),
	MOVE_RIGHT_SMALL(KeyEvent.VK_RIGHT, 0),
	// selecting and navigating
	SELECT_UP(KeyEvent.VK_UP, Mask.MENU),
	SELECT_DOWN(KeyEvent.VK_DOWN, Mask.MENU),
	SELECT_LEFT(KeyEvent.VK_LEFT, Mask.MENU),
	SELECT_RIGHT(KeyEvent.VK_RIGHT, Mask.MENU),
	NEXT_TAB(KeyEvent.VK_TAB, 0),
	PREV_TAB(KeyEvent.VK_TAB, InputEvent.SHIFT_DOWN_MASK),
	GO_TO_LEFT_EDGE(KeyEvent.VK_HOME, 0),
	GO_TO_RIGHT_EDGE(KeyEvent.VK_END, 0),
	GO_TO_TOP_EDGE(KeyEvent.VK_HOME, Mask.MENU),
	GO_TO_BOTTOM_EDGE(KeyEvent.VK_END, Mask.MENU),
	// aligning and adjusting
	ALIGN(KeyEvent.VK_L, Mask.MENU),
	JUSTIFY(KeyEvent.VK_J, Mask.MENU),
	ADJUST_SIZE(KeyEvent.VK_S, Mask.ALT_SHIFT),
	ADJUST_HEIGHT(KeyEvent.VK_H, Mask.ALT_SHIFT),
	ADJUST_WIDTH(KeyEvent.VK_W, Mask.ALT_SHIFT),
	ADJUST_LEFT(KeyEvent.VK_L, Mask.ALT_SHIFT),
	ADJUST_RIGHT(KeyEvent.VK_R, Mask.ALT_SHIFT),
	ADJUST_TOP(KeyEvent.VK_T, Mask.ALT_SHIFT),
	ADJUST_BOTTOM(KeyEvent.VK_B, Mask.ALT_SHIFT),
	ADJUST_CIRCLE(KeyEvent.VK_O, Mask.ALT_SHIFT),
	ADJUST_FONT(KeyEvent.VK_F, Mask.ALT_SHIFT),
	ADJUST_LABEL_BOUNDS(KeyEvent.VK_K, Mask.ALT_SHIFT),
	ADJUST_COLOR(KeyEvent.VK_C, Mask.ALT_SHIFT),
	// relations and labels
	SPACE(KeyEvent.VK_E, Mask.MENU),
	SPACE_SIMPLE(KeyEvent.VK_E, Mask.MENU_SHIFT),
	CLEAR_CONTROL_POINTS(KeyEvent.VK_K, Mask.MENU),
	EDGE_LABEL_ROTATION(KeyEvent.VK_T, Mask.MENU_SHIFT),
	CENTER_ALIGN_LABEL(KeyEvent.VK_L, Mask.MENU_SHIFT);

	/**
	 * The modifier masks; the menu key is read from the OS name, so that no display is needed.
	 */
	private static final class Mask
	{
		/**
		 * An absent os.name reads as "", which selects Ctrl; a value such as "Mac OS X" lowercases
		 * to "mac os x" and selects Meta.
		 */
		static final int MENU = System.getProperty("os.name", "").toLowerCase(Locale.ROOT).startsWith("mac")
				? InputEvent.META_DOWN_MASK
				: InputEvent.CTRL_DOWN_MASK;

		/**
		 * On non-Mac systems this is CTRL_DOWN_MASK (128) | SHIFT_DOWN_MASK (64) = 192; on macOS
		 * it is META_DOWN_MASK (256) | 64 = 320.
		 */
		static final int MENU_SHIFT = MENU | InputEvent.SHIFT_DOWN_MASK;

		static final int ALT_SHIFT = InputEvent.ALT_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK;
	}

	/**
	 * Filled once in the static block and only read afterwards, by getShortcut.
	 */
	private static final Map<KeyStroke, KeyboardShortcut> BY_KEY_STROKE = new HashMap<>();

	/**
	 * Runs after every constant is constructed, because enum constants are initialised before the
	 * other static members, so values() is complete here.
	 */
	static
	{
		for (KeyboardShortcut shortcut : values())
		{
			// If two constants were given the same key code and mask, their strokes would be equal
			// keys and the later constant would replace the earlier one in the map.
			BY_KEY_STROKE.put(shortcut.keyStroke, shortcut);
		}
	}

	private final KeyStroke keyStroke;

	/**
	 * The mask constants live in the nested Mask class because an enum constructor may not read
	 * the enum's own non-constant static fields; Mask is initialised the first time a constructor
	 * uses it.
	 */
	KeyboardShortcut(int keyCode, int modifiers)
	{
		// The stroke is a key-pressed stroke with no key character, so getShortcut only finds
		// strokes built the same way, for example from a key-pressed event with the same code and
		// modifiers.
		keyStroke = KeyStroke.getKeyStroke(keyCode, modifiers);
	}

	public KeyStroke getKeyStroke()
	{
		return keyStroke;
	}

	/**
	 * The shortcut of the key stroke, or null when none has it.
	 */
	public static KeyboardShortcut getShortcut(KeyStroke ks)
	{
		// A null stroke returns null without reaching the map.
		return ks == null ? null : BY_KEY_STROKE.get(ks);
	}
}
