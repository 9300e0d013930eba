/*
 * Holds int identifiers for string entries as public static final fields. It mixes compile-time
 * constants initialized in place with blank finals that the static block assigns once at class
 * initialization. Values are distinct and rise in declaration order.
 */
package app.resources;

/**
 * Класс ресурсных строк.
 */
public final class StringRes {
	public static final int abc_action_bar_home_description = 2131689497;
	public static final int abc_action_bar_up_description;
	public static final int abc_action_menu_overflow_description = 2131689499;
	public static final int abc_action_mode_done = 2131689500;
	public static final int abc_activity_chooser_view_see_all = 2131689501;
	public static final int abc_activitychooserview_choose_application = 2131689502;
	public static final int abc_capital_off = 2131689503;
	public static final int abc_capital_on = 2131689504;
	/**
	 * The ten shortcut-label fields from here through abc_prepend_shortcut_label take 2131689505
	 * to 2131689514 in the static block. None of them is a constant expression, so each read goes
	 * through the field.
	 */
	public static final int abc_menu_alt_shortcut_label;
	public static final int abc_menu_ctrl_shortcut_label;
	public static final int abc_menu_delete_shortcut_label;
	public static final int abc_menu_enter_shortcut_label;
	public static final int abc_menu_function_shortcut_label;
	public static final int abc_menu_meta_shortcut_label;
	public static final int abc_menu_shift_shortcut_label;
	public static final int abc_menu_space_shortcut_label;
	public static final int abc_menu_sym_shortcut_label;
	public static final int abc_prepend_shortcut_label;
	public static final int abc_search_hint = 2131689515;
	public static final int abc_searchview_description_clear = 2131689516;
	public static final int abc_searchview_description_query = 2131689517;
	/**
	 * Blank, so the static block sets it to 2131689518, between the query and submit descriptions
	 * at 2131689517 and 2131689519.
	 */
	public static final int abc_searchview_description_search;
	public static final int abc_searchview_description_submit = 2131689519;
	public static final int abc_searchview_description_voice = 2131689520;
	public static final int abc_shareactionprovider_share_with = 2131689521;
	public static final int abc_shareactionprovider_share_with_application = 2131689522;
	public static final int abc_toolbar_collapse_description = 2131689523;
	/**
	 * The run from 2131689497 ends at abc_toolbar_collapse_description (2131689523). The last two
	 * fields are 2131689596 and 2131689598, so no field here holds 2131689597.
	 */
	public static final int search_menu_title = 2131689596;
	public static final int status_bar_notification_info_overflow = 2131689598;

	static {
		abc_action_bar_up_description = 2131689498;
		abc_menu_alt_shortcut_label = 2131689505;
		abc_menu_ctrl_shortcut_label = 2131689506;
		abc_menu_delete_shortcut_label = 2131689507;
		abc_menu_enter_shortcut_label = 2131689508;
		abc_menu_function_shortcut_label = 2131689509;
		abc_menu_meta_shortcut_label = 2131689510;
		abc_menu_shift_shortcut_label = 2131689511;
		abc_menu_space_shortcut_label = 2131689512;
		abc_menu_sym_shortcut_label = 2131689513;
		abc_prepend_shortcut_label = 2131689514;
		abc_searchview_description_search = 2131689518;
	}
}
