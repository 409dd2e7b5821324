/*
 * Holds a single ReportedPost string, set through the one-argument constructor or the setter, and
 * null after the empty constructor.
 */
package meldevio.edu.nearexpire.Model;

public class Report_Limit_Model {

    String ReportedPost;

    public Report_Limit_Model() {
    }

    public Report_Limit_Model(String reportedPost) {
        ReportedPost = reportedPost;
    }

    public String getReportedPost() {
        return ReportedPost;
    }

    public void setReportedPost(String reportedPost) {
        ReportedPost = reportedPost;
    }
}
