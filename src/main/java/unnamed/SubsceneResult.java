/*
 * Holds one search result as text fields plus a file count. Setters trim their input and keep null
 * as null. A result is valid only when both name and detail URL are non-null.
 */
package unnamed;

class SubsceneResult {
    private String language;
    private String name;
    private int numberOfFiles;
    private String detailUrl;

    private String trimOrNull(String url) {
        return url != null ? url.trim() : null;
    }

    private boolean hasName() {
        return name != null;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public boolean isLanguage(String l) {
        // Matching ignores case, so "English" matches "english"; an unset language never matches.
        return language != null ? language.equalsIgnoreCase(l) : false;
    }

    public String getLanguage() {
        return language;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = trimOrNull(detailUrl);
    }

    public String getName() {
        return name;
    }

    public void setLanguage(String language) {
        this.language = trimOrNull(language);
    }

    public void setName(String name) {
        this.name = trimOrNull(name);
    }

    public boolean hasDetailUrl() {
        return detailUrl != null;
    }

    /**
     * Trimming lets " 3 " parse as 3; null, "" or "three" set the count to 0.
     */
    public void setNumberOfFiles(String numberOfFilesStr) {
        if (numberOfFilesStr != null) {
            try {
                this.numberOfFiles = Integer.parseInt(trimOrNull(numberOfFilesStr));
            } catch (NumberFormatException e) {
                this.numberOfFiles = 0;
            }
        } else {
            this.numberOfFiles = 0;
        }
    }

    /**
     * Only null counts as missing, so a name set to "  " trims to "" and still passes.
     */
    public boolean isValid() {
        return hasName() && hasDetailUrl();
    }

    @Override
    public String toString() {
        return "SubsceneResult{" +
                "language='" + language + '\'' +
                ", name='" + name + '\'' +
                ", numberOfFiles=" + numberOfFiles +
                ", detailUrl=" + detailUrl +
                '}';
    }
}
