/*
 * Carries one report as seven plain string fields: SenderTelephone, the R_ fields R_Post, R_phone,
 * R_mail, R_comment and R_medicine, and ReportNote. No method checks or changes a value, and each
 * setter stores its argument as given, null included.
 */
package meldevio.edu.nearexpire.Model;

public class Report_Model {

    private String SenderTelephone;
    private String R_Post;
    private String R_phone;
    private String R_mail;
    private String R_comment;
    private String R_medicine;
    private String ReportNote;



    /**
     * Leaves all seven fields null until they are set one by one through the setters.
     */
    public Report_Model() {
    }

    /**
     * Arguments follow the field declaration order. Since all seven are String, passing two of
     * them swapped still compiles and silently stores them in the wrong fields.
     */
    public Report_Model(String senderTelephone, String r_Post, String r_phone, String r_mail, String r_comment, String r_medicine, String reportNote) {
        SenderTelephone = senderTelephone;
        R_Post = r_Post;
        R_phone = r_phone;
        R_mail = r_mail;
        R_comment = r_comment;
        R_medicine = r_medicine;
        ReportNote = reportNote;
    }



    public String getSenderTelephone() {
        return SenderTelephone;
    }

    public void setSenderTelephone(String senderTelephone) {
        SenderTelephone = senderTelephone;
    }

    public String getR_Post() {
        return R_Post;
    }

    public void setR_Post(String r_Post) {
        R_Post = r_Post;
    }

    public String getR_phone() {
        return R_phone;
    }

    public void setR_phone(String r_phone) {
        R_phone = r_phone;
    }

    public String getR_mail() {
        return R_mail;
    }

    public void setR_mail(String r_mail) {
        R_mail = r_mail;
    }

    public String getR_comment() {
        return R_comment;
    }

    public void setR_comment(String r_comment) {
        R_comment = r_comment;
    }

    public String getR_medicine() {
        return R_medicine;
    }

    public void setR_medicine(String r_medicine) {
        R_medicine = r_medicine;
    }

    public String getReportNote() {
        return ReportNote;
    }

    public void setReportNote(String reportNote) {
        ReportNote = reportNote;
    }
}
