/*
 * Holds the program's colours as shared constants; java.awt.Color objects are immutable, so every
 * component can use the same instances.
 */
package se.pelrabex.mt.ui.laf;

import java.awt.Color;

/**
 * The colours of the program's look.
 */
public final class UIColorScheme
{
	public static final Color BRAND_ORANGE = new Color(0xF39200);

	public static final Color BRAND_TURQUOISE_DARK = new Color(0x00777F);

	public static final Color BRAND_TURQUOISE_MEDIUM = new Color(0x2CA8B1);

	/**
	 * Fills the bars of UIBarsLoadIcon; PELRABEX_MODELING_VIEW_CONTROL_POINTS_SELECTED_FILL has
	 * the same value but is a separate constant.
	 */
	public static final Color MAIN_COLOR_MEDIUM = new Color(0x2B7CC1);

	/**
	 * Same value as PELRABEX_TEXT_COLOR; changing one leaves the other as it is.
	 */
	public static final Color LIST_FOREGROUND = new Color(0x333333);

	/**
	 * Reuses the Color.WHITE constant, as do the background and the control point fill.
	 */
	public static final Color LIST_SELECTION_FOREGROUND = Color.WHITE;

	public static final Color PELRABEX_BACKGROUND = Color.WHITE;

	public static final Color PELRABEX_ITEM_HOVER = new Color(0xE8F1FA);

	public static final Color PELRABEX_TAB_BACKGROUND = new Color(0xECEEF1);

	/**
	 * The line border drawn around every UIPopup.
	 */
	public static final Color PELRABEX_TOOLBAR_BORDER_COLOR = new Color(0xD0D4D9);

	public static final Color PELRABEX_TEXT_COLOR = new Color(0x333333);

	public static final Color PELRABEX_GRAY_LIGHT = new Color(0xC8CCD1);

	/**
	 * Same value as PELRABEX_MODELING_VIEW_LABEL_BORDER_COLOR, kept as its own constant.
	 */
	public static final Color PELRABEX_GRAY_MEDIUM = new Color(0x8A9099);

	public static final Color PELRABEX_ORANGE_MEDIUM = new Color(0xF5A623);

	public static final Color PELRABEX_TOOLTIP_BACKGROUND = new Color(0xFFFBE6);

	public static final Color PELRABEX_TOOLTIP_BORDER_COLOR = new Color(0xB5B09A);

	public static final Color PELRABEX_MODELING_VIEW_CONTROL_POINTS_FILL = Color.WHITE;

	public static final Color PELRABEX_MODELING_VIEW_CONTROL_POINTS_SELECTED_FILL = new Color(0x2B7CC1);

	public static final Color PELRABEX_MODELING_VIEW_CONTROL_POINTS_BORDER_COLOR = new Color(0x5A6270);

	public static final Color PELRABEX_MODELING_VIEW_LEAD_CONTROL_POINTS_BORDER_COLOR = new Color(0x1B5C99);

	public static final Color PELRABEX_MODELING_VIEW_LABEL_BORDER_COLOR = new Color(0x8A9099);
}
