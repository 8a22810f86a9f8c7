package unnamed;

/** Theme of an AppDialog (AppDialog.DialogBuilder.setTheme). */
public enum DialogTheme { LIGHT }
