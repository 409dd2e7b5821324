/*
 * Holds one expired-medicine row with the fields Key, Med, Mail, Gv, Ct and Dl, the same six
 * columns that Expired_Local_Database copies in through the setters. Besides the empty
 * constructor, three constructors each set a different subset of fields, and any field a
 * constructor does not set stays null.
 */
package meldevio.edu.nearexpire.Model;

public class Expired_Model {
    private String Med;
    private String Mail;
    private String Gv;
    private String Ct;
    private String Dl;
    private String Key;

    public Expired_Model() {
    }

    public Expired_Model(String key, String med, String mail, String gv, String ct, String dl) {
        Key = key;
        Med = med;
        Mail = mail;
        Gv = gv;
        Ct = ct;
        Dl = dl;
    }

    /**
     * Sets every field except Key, which stays null.
     */
    public Expired_Model(String med, String mail, String gv, String ct, String dl) {
        Med = med;
        Mail = mail;
        Gv = gv;
        Ct = ct;
        Dl = dl;
    }

    /**
     * Sets only Med, Mail and Gv, so Ct, Dl and Key stay null.
     */
    public Expired_Model(String med, String mail, String gv) {
        Med = med;
        Mail = mail;
        Gv = gv;
    }

    public String getMed() {
        return Med;
    }

    public void setMed(String med) {
        Med = med;
    }

    public String getMail() {
        return Mail;
    }

    public void setMail(String mail) {
        Mail = mail;
    }

    public String getGv() {
        return Gv;
    }

    public void setGv(String gv) {
        Gv = gv;
    }

    public String getCt() {
        return Ct;
    }

    public void setCt(String ct) {
        Ct = ct;
    }

    public String getDl() {
        return Dl;
    }

    public void setDl(String dl) {
        Dl = dl;
    }

    public String getKey() {
        return Key;
    }

    public void setKey(String key) {
        Key = key;
    }
}
