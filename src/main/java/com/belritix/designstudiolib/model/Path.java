package com.belritix.designstudiolib.model;

/**
 * A media path of the box (Path/GetNameList, Path/GetPath): where movies are read, with the
 * account that opens it.
 */
public class Path {

    /**
     * Every field stays null until its setter is called. The class offers setters only, and each
     * stores its argument as given.
     */
    private String pathKey;
    private String label;
    private String url;
    private String login;
    private String password;
    private String pictureKey;

    public void setPathKey(String pathKey) {
        this.pathKey = pathKey;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPictureKey(String pictureKey) {
        this.pictureKey = pictureKey;
    }
}
