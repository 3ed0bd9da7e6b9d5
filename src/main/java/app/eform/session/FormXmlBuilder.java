/*
 * Assembles the fos XML document that tells the viewer which forms to open and which parameters to
 * fill. The XML is built by string concatenation. buildFormXml writes the header and a global
 * parameter block from the user map through applyUser. It then appends a form-list through
 * getFormList and closes the document. The docType decides both which parameters are written and
 * how each form entry is shaped.
 */
package app.eform.session;

import app.element.FormElement;

import java.util.Map;

public class FormXmlBuilder {

    public FormXmlBuilder(int i) {
    }

    /**
     * formNames sets the number of form entries. deviceFormNames, and formPaths when it is used,
     * are read at the same indexes, so they must be at least as long.
     */
    public String buildFormXml(String docType, Map<String, String> user, String[] formNames, String[] deviceFormNames, String [] formPaths) {
        String xml = "";
        xml += "<?xml version='1.0' encoding='utf-8' ?>";
        xml += "<fos version='1.0'>";
        xml += "\t<global>";
        xml += "\t\t<parameters>";
        // applyUser must run before the temp-to-demo remap below. It still sees "temp" and leaves
        // out the patient parameters, while the form list is then built in demo style.
        xml  = applyUser(docType,xml, user);
        // temporary documents are listed like demo forms
        if (docType.equals("temp")) {
            docType = "demo";
        }
        // The parameters and global elements are closed and form-list is opened here; getFormList
        // appends the entries and closes form-list and fos.
        return getFormList(xml + "\t\t</parameters>" + "\t</global>" + "\t<form-list>", docType, formNames, deviceFormNames, user, formPaths);
    }

    public void applyLayout(FormElement d, float p, float w, float l) {
        throw null;
    }

    private String getFormList(String xml, String docType, String[] formNames, String[] deviceFormNames, Map<String, String> user, String [] formPaths) {
        // Only "new" and "demo" write entries. Any other docType yields an empty form-list, and
        // open-sequence is the loop index starting at 0.
        for (int i = 0; i < formNames.length; i++) {
            if (docType.equals("new")) {
                String formName = "";
                // If formPaths is null, every form uses the same path from the user's
                // "serverInfo". For example, two form names give two entries with open-sequence 0
                // and 1 and the same path.
                if (formPaths == null) {
                    formName = user.get("serverInfo");
                } else {
                    formName = formPaths[i];
                }
                xml += "        <form name= '" + deviceFormNames[i] + "' open-sequence='" + i + "' path='" + formName + "' request-encode = 'utf-8' response-encode='utf-8'>";
                xml += "\t        <parameters>";
                xml += "\t        </parameters>";
                xml += "             <attachments>";
                xml += "             </attachments>";
                xml += "            <form-get-parameters>";
                xml += "<post-param key='use-repository'>";
                xml += "<![CDATA[true]]>";
                xml += "</post-param>";
                xml += "<post-param key='parameter'>";
                // The form id and the user's "formVersion" go into a CDATA JSON-like parameter
                // that is posted with use-repository set to true.
                xml += "<![CDATA[{'formId':'" + formNames[i] + "', 'formVersion':'" + user.get("formVersion") + "'}]]>";
                xml += "</post-param>";
                xml += "\t            </form-get-parameters>";
                xml += "         </form>";
            } else if (docType.equals("demo")) {
                // Demo entries index formPaths directly and carry no post parameters.
                xml += "        <form name='" + deviceFormNames[i] + "' open-sequence='" + i + "' path='" + formPaths[i] + "' request-encode='UTF-8' response-encode='utf-8'>";
                xml += "            <form-get-parameters>";
                xml += "            </form-get-parameters>";
                xml += "            <parameters>";
                xml += "            </parameters>";
                xml += "        </form>";
            }
        }
        xml += "    </form-list>";
        xml += "</fos>";
        return xml;
    }

    /**
     * Each value is written inside CDATA. Because of string concatenation, a key missing from the
     * map is written as the text null.
     */
    private String applyUser(String docType, String xml,Map<String, String> user) {
        xml += "\t\t<param key='today'><![CDATA[" + user.get("today") + "]]></param> ";
        xml += "\t\t<param key='time'><![CDATA[" + user.get("time") + "]]></param> ";
        // today_time is the only optional parameter; it is left out when absent, while today and
        // time are always written.
        if (user.get("today_time") != null) {
            xml += "\t\t<param key='today_time'><![CDATA[" + user.get("today_time") + "]]></param> ";
        }
        // Map keys are looked up case-sensitively exactly as written, for example "JUMIN_NO" but
        // "ptname", so callers must fill the map with these exact keys.
        if (!docType.equals("temp")) {
            xml += "\t\t<param key='hos_logo'><![CDATA[" + user.get("hos_logo") + "]]></param> ";
            xml += "\t\t<param key='ptname'><![CDATA[" + user.get("ptname") + "]]></param> ";
            xml += "\t\t<param key='age'><![CDATA[" + user.get("age") + "]]></param> ";
            xml += "\t\t<param key='sex'><![CDATA[" + user.get("sex") + "]]></param> ";
            // age_sex is written as age then sex, and sex_age further down uses the reverse order.
            // With age 40 and sex M they read "40 / M" and "M / 40".
            xml += "\t\t<param key='age_sex'><![CDATA[" + user.get("age")+" / "+ user.get("sex") + "]]></param> ";
            xml += "\t\t<param key='jumin_no'><![CDATA[" + user.get("JUMIN_NO") + "]]></param> ";
            xml += "\t\t<param key='pt_birthday'><![CDATA[" + user.get("PT_BIRTHDAY") + "]]></param> ";
            xml += "\t\t<param key='pt_address'><![CDATA[" + user.get("PT_ADDRESS") + "]]></param> ";
            xml += "\t\t<param key='pt_phone'><![CDATA[" + user.get("PT_PHONE") + "]]></param> ";
            xml += "\t\t<param key='pt_home_phone'><![CDATA[" + user.get("PT_HOME_PHONE") + "]]></param> ";
            xml += "\t\t<param key='ptno'><![CDATA[" + user.get("ptno") + "]]></param> ";
            xml += "\t\t<param key='dept'><![CDATA[" + user.get("DEPT") + "]]></param> ";
            xml += "\t\t<param key='ward'><![CDATA[" + user.get("WARD") + "]]></param> ";
            xml += "\t\t<param key='dr_name'><![CDATA[" + user.get("DR_NAME") + "]]></param> ";
            xml += "\t\t<param key='room'><![CDATA[" + user.get("ROOM") + "]]></param> ";
            xml += "\t\t<param key='hos_sign_1'><![CDATA[" + user.get("hos_sign_1") + "]]></param> ";
            xml += "\t\t<param key='hos_sign_2'><![CDATA[" + user.get("hos_sign_2") + "]]></param> ";
            xml += "\t\t<param key='hos_sign_login'><![CDATA[" + user.get("hos_sign_login") + "]]></param> ";
            xml += "\t\t<param key='hos_txt_1'><![CDATA[" + user.get("hos_txt_1") + "]]></param> ";
            xml += "\t\t<param key='pt_email'><![CDATA[" + user.get("PT_EMAIL") + "]]></param> ";
            // dept_drcode joins the DEPT and DR_NAME values with a slash.
            xml += "\t\t<param key='dept_drcode'><![CDATA[" + user.get("DEPT") + "/" + user.get("DR_NAME") + "]]></param> ";
            xml += "\t\t<param key='disease_name'><![CDATA[" + user.get("진단명") + "]]></param> ";
            xml += "\t\t<param key='surgery_name'><![CDATA[" + user.get("수술명") + "]]></param> ";
            xml += "\t\t<param key='hos_name'><![CDATA[" + user.get("hos_name") + "]]></param> ";
            xml += "\t\t<param key='surgery_date'><![CDATA[" + user.get("surgery_date") + "]]></param> ";
            xml += "\t\t<param key='blood_1'><![CDATA[" + user.get("blood_1") + "]]></param> ";
            xml += "\t\t<param key='blood_2'><![CDATA[" + user.get("blood_2") + "]]></param> ";
            xml += "\t\t<param key='admission_date'><![CDATA[" + user.get("admission_date") + "]]></param> ";
            xml += "\t\t<param key='writer'><![CDATA[" + user.get("writer") + "]]></param> ";
            xml += "\t\t<param key='sex_age'><![CDATA[" + user.get("sex") + " / " + user.get("age") + "]]></param> ";
        }
        return xml;
    }

}
