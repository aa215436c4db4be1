package es.brivolor.remoteformac.model;

import java.io.Serializable;

/**
 * One saved login: who to connect as and where. It travels in Bundles, so it is Serializable.
 */
public class ConnectionDetails implements Serializable {

    private int id;
    private String username;
    private String password;
    private String ip;
    private int port;
    private long lastTimeConnected;

    public ConnectionDetails(String username, String password, String ip, int port) {
        this.username = username;
        this.password = password;
        this.ip = ip;
        this.port = port;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public long getLastTimeConnected() {
        return lastTimeConnected;
    }

    public void setLastTimeConnected(long lastTimeConnected) {
        this.lastTimeConnected = lastTimeConnected;
    }
}
