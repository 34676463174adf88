package com.bellevik.pete.amc;

// SKELETON: compile-only placeholder, replaced by its issue.
public class ConfigMail {
    public ConfigMail(String user, String password) {
    }

    public void set_from(String from) {
    }

    public void setBody(String body) {
    }

    public void set_to(String[] to) {
    }

    public void set_subject(String subject) {
    }
}
