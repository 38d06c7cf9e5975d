/*
 * An Ant task that runs one command on a remote host over SSH. Ant calls the setters from the
 * task's attributes before execute. execute picks an authenticator, prints progress messages,
 * connects to the configured host and port, and runs the command once. Setting identityFile
 * switches authentication from password to RSA; otherwise the user name and password are used. An
 * IOException from the connection or the command is printed and rethrown as a BuildException, so
 * the build fails.
 */
package com.alrevan.jsimplex.ant;

import java.io.File;
import java.io.IOException;

import mindbright.ssh.SSHAuthenticator;
import mindbright.ssh.SSHClient;
import mindbright.ssh.SSHClientUserAdaptor;
import mindbright.ssh.SSHPasswordAuthenticator;
import mindbright.ssh.SSHRSAAuthenticator;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

import resources.ResourceAnchor;

public class AntSSH extends Task{

    private String remoteHost = null;
    /**
     * Defaults to the standard SSH port 22 when no remotePort attribute is given.
     */
    private int remotePort = 22;
    private String remoteUserName = null;
    private String remotePassword = null;
    private String command = null;
    /**
     * Only setIdentityFile sets this to true and nothing resets it, so once an identity file is
     * given the task uses RSA.
     */
    private boolean rsaAuthentication = false;
    private File identityFile = null;
    private SSHAuthenticator authenticator = null;

    public String getRemoteHost() {
        return remoteHost;
    }

    public void setRemoteHost(String remoteHost) {
        this.remoteHost = remoteHost;
    }

    public int getRemotePort() {
        return remotePort;
    }

    public void setRemotePort(int remotePort) {
        this.remotePort = remotePort;
    }

    public String getRemoteUserName() {
        return remoteUserName;
    }

    public void setRemoteUserName(String remoteUserName) {
        this.remoteUserName = remoteUserName;
    }

    public String getRemotePassword() {
        return remotePassword;
    }

    public void setRemotePassword(String remotePassword) {
        this.remotePassword = remotePassword;
    }

    public String getLocalFile() {
        return this.command;
    }


    /**
     * Writes the same command field as setCommand, so a localFile attribute and a command
     * attribute overwrite each other; whichever is set last is what execute runs.
     */
    public void setLocalFile(String command) {
        this.command = command;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public File getIdentityFile() {
        return identityFile;
    }

    public void setIdentityFile(File identityFile) {
        this.identityFile = identityFile;
        this.rsaAuthentication = true;
    }

    public void execute() throws BuildException {
        if(rsaAuthentication) {
            // The RSA authenticator also receives remotePassword, along with the absolute path of
            // the key file.
            this.authenticator = new SSHRSAAuthenticator(remoteUserName, remotePassword, identityFile.getAbsolutePath());
        }
        else {
            this.authenticator = new SSHPasswordAuthenticator(remoteUserName, remotePassword);            
        }
        System.out.println(ResourceAnchor.text("AntSSH.preparing_to_execute"));
        System.out.println(command);
        if(rsaAuthentication) {
            System.out.println(ResourceAnchor.text("AntSSH.using_rsa"));
        }
        else {
            System.out.println(ResourceAnchor.text("AntSSH.using_password"));
        }

        try {                     
            SSHClientUserAdaptor ua = new SSHClientUserAdaptor(this.remoteHost, this.remotePort);
            // A new client is built on every execute and is not kept for later calls.
            SSHClient sshClient = new SSHClient(this.authenticator, ua);

            sshClient.doSingleCommand(this.command, false, 30000L);
            System.out.println(ResourceAnchor.text("AntSSH.command_success"));

        }
        catch(IOException ioe) {
            // The failure is printed and fails the build.
            System.out.println(ResourceAnchor.text("AntSSH.command_failed")+
                    " " +ioe.getMessage() );
            throw new BuildException(ioe);
        }

    }
}
