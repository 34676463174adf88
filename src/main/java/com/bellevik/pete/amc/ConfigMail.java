package com.bellevik.pete.amc;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * A support mail sent through SMTP with the sender's login. The SMTP server is read from the
 * system properties mail.smtp.host and mail.smtp.port, else the defaults below.
 */
public class ConfigMail extends Authenticator {
    private String _user, _pass, _from, _subject, _body;
    private String[] _to;

    public ConfigMail(String user, String password) {
        _user = user;
        _pass = password;
    }

    public void set_from(String from) {
        _from = from;
    }

    public void setBody(String body) {
        _body = body;
    }

    public void set_to(String[] to) {
        _to = to;
    }

    public void set_subject(String subject) {
        _subject = subject;
    }

    /**
     * Sends the mail; throws when the server cannot be reached or refuses it.
     */
    public boolean send() throws Exception {
        Properties props = new Properties();
        props.put("mail.smtp.host", System.getProperty("mail.smtp.host", "smtp.mailer.example"));
        props.put("mail.smtp.port", System.getProperty("mail.smtp.port", "587"));
        props.put("mail.smtp.auth", "true");
        props.put("mail.smtp.starttls.enable", "true");

        MimeMessage msg = new MimeMessage(Session.getInstance(props, this));
        msg.setFrom(new InternetAddress(_from));
        InternetAddress[] addressTo = new InternetAddress[_to.length];
        for (int i = 0; i < _to.length; i++) {
            addressTo[i] = new InternetAddress(_to[i]);
        }
        msg.setRecipients(Message.RecipientType.TO, addressTo);
        msg.setSubject(_subject, "UTF-8");
        msg.setText(_body, "UTF-8");
        Transport.send(msg);
        return true;
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(_user, _pass);
    }
}
