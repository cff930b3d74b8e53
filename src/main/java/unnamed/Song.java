/*
 * Mutable value object describing one song: index, song, artist and album names, year, price text,
 * file size, duration, bitrate, a parental value, a URL, a useIcon value and an optional image.
 * Each getter and setter only reads or writes its matching field with no checks, so any value,
 * including null or a negative number, is kept as given. Unset numbers read as zero and unset
 * references as null.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class Song {

    /**
     * Zero until setSongIndex is called; no uniqueness is enforced here.
     */
    private long songIndex = 0;

    private String songName;

    private String artistName;

    private String albumName;

    private long year = 0;

    /**
     * Price kept as ready text, so this class does no number formatting or rounding for it.
     */
    private String priceStr;

    private long fileSize = 0;

    private long duration = 0;

    private long bitrate = 0;

    /**
     * Plain int with a default of zero; this class gives no meaning to particular values.
     */
    private int parental = 0;

    private String url;

    private int useIcon = 0;

    /**
     * Null until setImageData. Java passes the reference, so getImageData returns the same Image
     * instance that was set.
     */
    private Image imageData = null;

    public final long getSongIndex() {
        return this.songIndex;
    }

    public final void setSongIndex(final long songIndex) {
        this.songIndex = songIndex;
    }


    public final String getSongName() {
        return this.songName;
    }

    public final void setSongName(final String songName) {
        this.songName = songName;
    }


    public final String getArtistName() {
        return this.artistName;
    }

    public final void setArtistName(final String artistName) {
        this.artistName = artistName;
    }


    public final String getAlbumName() {
        return this.albumName;
    }

    public final void setAlbumName(final String albumName) {
        this.albumName = albumName;
    }


    public final long getYear() {
        return this.year;
    }

    public final void setYear(final long year) {
        this.year = year;
    }


    public final String getPriceStr() {
        return this.priceStr;
    }

    public final void setPriceStr(final String priceStr) {
        this.priceStr = priceStr;
    }


    public final long getFileSize() {
        return this.fileSize;
    }

    public final void setFileSize(final long fileSize) {
        this.fileSize = fileSize;
    }


    public final long getDuration() {
        return this.duration;
    }

    public final void setDuration(final long duration) {
        this.duration = duration;
    }


    public final long getBitrate() {
        return this.bitrate;
    }

    public final void setUrl(final String url) {
        this.url = url;
    }


    public final void setBitrate(final long bitrate) {
        this.bitrate = bitrate;
    }

    public final String getUrl() {
        return this.url;
    }


    public final void setParental(final int parental) {
        this.parental = parental;
    }

    public final int getParental() {
        return this.parental;
    }

    public final int getUseIcon() {
        return this.useIcon;
    }

    public final void setUseIcon(final int useIcon) {
        this.useIcon = useIcon;
    }

    public final Image getImageData() {
        return this.imageData;
    }

    public final void setImageData(final Image imageData) {
        this.imageData = imageData;
    }


    /**
     * Lists every field as name = value in declaration order; unset strings and the image print as
     * null, and a set image prints through its own toString.
     */
    public final String toString() {
        return "songIndex = " + songIndex + "; " +
                "songName = " + songName + ";" +
                "artistName = " + artistName + ";" +
                "albumName = " + albumName + ";" +
                "year = " + year + ";" +
                "priceStr = " + priceStr + ";" +
                "fileSize = " + fileSize + ";" +
                "duration = " + duration + ";" +
                "bitrait = " + bitrate + ";" +
                "parental = " + parental + ";" +
                "url = " + url + ";" +
                "useIcon = " + useIcon + ";" +
                "imageData = " + imageData + ";";
    }
}
