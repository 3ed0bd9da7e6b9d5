package com.example.jaitsign.data.login;

import java.io.Serializable;

/**
 * The logged-in user. The server's login answer is read into it, and it travels to MainActivity
 * as the Intent extra "user".
 */
public class LoginUser implements Serializable {
    public String idnumber;
    public String name;
    public String cst;
    public String hospital;
    public String deptcode;
    public String hos_logo;
    public String ip;

    public LoginUser(String idnumber, String name, String cst, String hospital, String deptcode) {
        this.idnumber = idnumber;
        this.name = name;
        this.cst = cst;
        this.hospital = hospital;
        this.deptcode = deptcode;
    }

    public String getIdnumber() {
        return idnumber;
    }

    public String getName() {
        return name;
    }

    /**
     * The user's class, "cst" followed by a number, such as "cst30".
     */
    public String getcst() {
        return cst;
    }

    public String gethospital() {
        return hospital;
    }

    public String getDeptcode() {
        return deptcode;
    }

    public String gethos_logo() {
        return hos_logo;
    }

    public void sethos_logo(String hos_logo) {
        this.hos_logo = hos_logo;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }
}
