package arz.islamicevents.prayertime;

/**
 * The app's localized text tables, shared by the notifications, widgets, popup lists and remote
 * notices. Language 0 is English and language 1 is Arabic; a table with blocks of n entries keeps
 * a language's block at index language * n (one-a-language tables are indexed by language alone).
 */
public class PrayerConstants {
	/**
	 * The five prayers and Tahajud, 6 a language. The English block doubles as the preference keys
	 * ("Fajr", "Fajr+", "FajrAzan", "Tahajud+" ...), so its spelling must not change.
	 */
	public static final String[] prayerNames = {
		"Fajr", "Dhuhr", "Asr", "Magrib", "Isha", "Tahajud",
		"\u0627\u0644\u0641\u062c\u0631", "\u0627\u0644\u0638\u0647\u0631", "\u0627\u0644\u0639\u0635\u0631", "\u0627\u0644\u0645\u063a\u0631\u0628", "\u0627\u0644\u0639\u0634\u0627\u0621", "\u0627\u0644\u062a\u0647\u062c\u062f"};

	/** The word that makes "Fajr time" of a prayer name; Arabic puts it before the name. */
	public static final String[] suffixWords = {
		"time",
		"\u0648\u0642\u062a"};

	/** The body text of a prayer notification, one a language. */
	public static final String[] notificationTexts = {
		"It is time for prayer",
		"\u062d\u0627\u0646 \u0648\u0642\u062a \u0627\u0644\u0635\u0644\u0627\u0629"};

	/** Gregorian month names, 12 a language. */
	public static final String[] monthNames = {
		"January", "February", "March", "April", "May", "June",
		"July", "August", "September", "October", "November", "December",
		"\u064a\u0646\u0627\u064a\u0631", "\u0641\u0628\u0631\u0627\u064a\u0631", "\u0645\u0627\u0631\u0633", "\u0623\u0628\u0631\u064a\u0644", "\u0645\u0627\u064a\u0648", "\u064a\u0648\u0646\u064a\u0648",
		"\u064a\u0648\u0644\u064a\u0648", "\u0623\u063a\u0633\u0637\u0633", "\u0633\u0628\u062a\u0645\u0628\u0631", "\u0623\u0643\u062a\u0648\u0628\u0631", "\u0646\u0648\u0641\u0645\u0628\u0631", "\u062f\u064a\u0633\u0645\u0628\u0631"};

	/**
	 * The periods by the widgets' status slots, 9 a language: Fajr, Sunrise, Dhuhr, Asr, Magrib,
	 * Isha, (unused), Tahajud, (unused).
	 */
	public static final String[] statusNames = {
		"Fajr", "Sunrise", "Dhuhr", "Asr", "Magrib", "Isha", "", "Tahajud", "",
		"\u0627\u0644\u0641\u062c\u0631", "\u0627\u0644\u0634\u0631\u0648\u0642", "\u0627\u0644\u0638\u0647\u0631", "\u0627\u0644\u0639\u0635\u0631", "\u0627\u0644\u0645\u063a\u0631\u0628", "\u0627\u0644\u0639\u0634\u0627\u0621", "", "\u0627\u0644\u062a\u0647\u062c\u062f", ""};

	/** The title of a "new version available" notice, one a language. */
	public static final String[] UPDATE_TITLES = {
		"New version available",
		"\u064a\u062a\u0648\u0641\u0631 \u0625\u0635\u062f\u0627\u0631 \u062c\u062f\u064a\u062f"};

	/** Short texts of the app, 6 a language; entry 3 is the share message's text. */
	public static final String[] LOCALIZED_TEXTS = {
		"Prayer Time", "Prayer times", "Azan", "Share this app with your friends", "Rate this app", "Settings",
		"\u0648\u0642\u062a \u0627\u0644\u0635\u0644\u0627\u0629", "\u0645\u0648\u0627\u0642\u064a\u062a \u0627\u0644\u0635\u0644\u0627\u0629", "\u0627\u0644\u0623\u0630\u0627\u0646", "\u0634\u0627\u0631\u0643 \u0647\u0630\u0627 \u0627\u0644\u062a\u0637\u0628\u064a\u0642 \u0645\u0639 \u0623\u0635\u062f\u0642\u0627\u0626\u0643", "\u0642\u064a\u0651\u0645 \u0647\u0630\u0627 \u0627\u0644\u062a\u0637\u0628\u064a\u0642", "\u0627\u0644\u0625\u0639\u062f\u0627\u062f\u0627\u062a"};

	/** Backgrounds of the popup's date strip, indexed by the "backgr" preference. */
	public static final int[] backgrounds = {
		R.drawable.clasi4, R.drawable.clasi10, R.drawable.clasi2, R.drawable.clasi3,
		R.drawable.clasi11, R.drawable.clasi5, R.drawable.clasi9, R.drawable.clasi12};

	// Popup titles ("Calculation method", "Set place", "Day", "Year", "Month"), one a language.
	public static final String[] methodTitles = {
		"Calculation method",
		"\u0637\u0631\u064a\u0642\u0629 \u0627\u0644\u062d\u0633\u0627\u0628"};
	/**
	 * Like the other title tables, this is read by languageIndex alone, so it needs one entry for
	 * each value the "language" preference can hold.
	 */
	public static final String[] placeTitles = {
		"Set place",
		"\u062a\u062d\u062f\u064a\u062f \u0627\u0644\u0645\u0648\u0642\u0639"};
	public static final String[] dayTitles = {
		"Day",
		"\u0627\u0644\u064a\u0648\u0645"};
	public static final String[] yearTitles = {
		"Year",
		"\u0627\u0644\u0633\u0646\u0629"};
	public static final String[] monthTitles = {
		"Month",
		"\u0627\u0644\u0634\u0647\u0631"};

	/** The title ending of the adjustment menus, one a language. */
	public static final String[] languageSuffixes = {
		"adjust minutes",
		"\u062a\u0639\u062f\u064a\u0644 \u0627\u0644\u062f\u0642\u0627\u0626\u0642"};

	/** The title ending of the azan menus, one a language. */
	public static final String[] suffixesSecond = {
		"Azan",
		"\u0627\u0644\u0623\u0630\u0627\u0646"};

	/**
	 * Calculation methods, 16 a language: entry n is CalculationMethod.values()[n / 2], with the
	 * Shafi Asr for even n and the Hanafi Asr for odd n.
	 */
	public static final String[] methodNames = {
		"Muslim World League (Shafi)", "Muslim World League (Hanafi)",
		"Egyptian (Shafi)", "Egyptian (Hanafi)",
		"Karachi (Shafi)", "Karachi (Hanafi)",
		"Umm al-Qura (Shafi)", "Umm al-Qura (Hanafi)",
		"Dubai (Shafi)", "Dubai (Hanafi)",
		"Moonsighting Committee (Shafi)", "Moonsighting Committee (Hanafi)",
		"North America (Shafi)", "North America (Hanafi)",
		"Kuwait (Shafi)", "Kuwait (Hanafi)",
		"\u0631\u0627\u0628\u0637\u0629 \u0627\u0644\u0639\u0627\u0644\u0645 \u0627\u0644\u0625\u0633\u0644\u0627\u0645\u064a (\u0634\u0627\u0641\u0639\u064a)", "\u0631\u0627\u0628\u0637\u0629 \u0627\u0644\u0639\u0627\u0644\u0645 \u0627\u0644\u0625\u0633\u0644\u0627\u0645\u064a (\u062d\u0646\u0641\u064a)",
		"\u0627\u0644\u0647\u064a\u0626\u0629 \u0627\u0644\u0645\u0635\u0631\u064a\u0629 \u0644\u0644\u0645\u0633\u0627\u062d\u0629 (\u0634\u0627\u0641\u0639\u064a)", "\u0627\u0644\u0647\u064a\u0626\u0629 \u0627\u0644\u0645\u0635\u0631\u064a\u0629 \u0644\u0644\u0645\u0633\u0627\u062d\u0629 (\u062d\u0646\u0641\u064a)",
		"\u062c\u0627\u0645\u0639\u0629 \u0627\u0644\u0639\u0644\u0648\u0645 \u0627\u0644\u0625\u0633\u0644\u0627\u0645\u064a\u0629 \u0628\u0643\u0631\u0627\u062a\u0634\u064a (\u0634\u0627\u0641\u0639\u064a)", "\u062c\u0627\u0645\u0639\u0629 \u0627\u0644\u0639\u0644\u0648\u0645 \u0627\u0644\u0625\u0633\u0644\u0627\u0645\u064a\u0629 \u0628\u0643\u0631\u0627\u062a\u0634\u064a (\u062d\u0646\u0641\u064a)",
		"\u0623\u0645 \u0627\u0644\u0642\u0631\u0649 (\u0634\u0627\u0641\u0639\u064a)", "\u0623\u0645 \u0627\u0644\u0642\u0631\u0649 (\u062d\u0646\u0641\u064a)",
		"\u062f\u0628\u064a (\u0634\u0627\u0641\u0639\u064a)", "\u062f\u0628\u064a (\u062d\u0646\u0641\u064a)",
		"\u0644\u062c\u0646\u0629 \u0631\u0624\u064a\u0629 \u0627\u0644\u0647\u0644\u0627\u0644 (\u0634\u0627\u0641\u0639\u064a)", "\u0644\u062c\u0646\u0629 \u0631\u0624\u064a\u0629 \u0627\u0644\u0647\u0644\u0627\u0644 (\u062d\u0646\u0641\u064a)",
		"\u0623\u0645\u0631\u064a\u0643\u0627 \u0627\u0644\u0634\u0645\u0627\u0644\u064a\u0629 (\u0634\u0627\u0641\u0639\u064a)", "\u0623\u0645\u0631\u064a\u0643\u0627 \u0627\u0644\u0634\u0645\u0627\u0644\u064a\u0629 (\u062d\u0646\u0641\u064a)",
		"\u0627\u0644\u0643\u0648\u064a\u062a (\u0634\u0627\u0641\u0639\u064a)", "\u0627\u0644\u0643\u0648\u064a\u062a (\u062d\u0646\u0641\u064a)"};

	/**
	 * Azan sounds, 14 a language: qitaami, azan21, jazairi, the system alarm tone, pak, mustapha,
	 * madinah, makkah, hosari, malay, fajr, aqsa, a custom file, iqamat.
	 */
	public static final String[] azanNameList = {
		"Qitaami", "Azan 21", "Jazairi", "Alarm tone", "Pakistan", "Mustapha", "Madinah",
		"Makkah", "Hosari", "Malaysia", "Fajr azan", "Al-Aqsa", "Custom file", "Iqamat",
		"\u0627\u0644\u0642\u0637\u0627\u0645\u064a", "\u0623\u0630\u0627\u0646 21", "\u0627\u0644\u062c\u0632\u0627\u0626\u0631\u064a", "\u0646\u063a\u0645\u0629 \u0627\u0644\u0645\u0646\u0628\u0647", "\u0628\u0627\u0643\u0633\u062a\u0627\u0646", "\u0645\u0635\u0637\u0641\u0649", "\u0627\u0644\u0645\u062f\u064a\u0646\u0629",
		"\u0645\u0643\u0629", "\u0627\u0644\u062d\u0635\u0631\u064a", "\u0645\u0627\u0644\u064a\u0632\u064a\u0627", "\u0623\u0630\u0627\u0646 \u0627\u0644\u0641\u062c\u0631", "\u0627\u0644\u0623\u0642\u0635\u0649", "\u0645\u0644\u0641 \u0645\u062e\u0635\u0635", "\u0627\u0644\u0625\u0642\u0627\u0645\u0629"};
}
