package com.garnolix.androidsdk.session.command;

public abstract class Command {

    public abstract int getId();

    public interface Sender {
        void write(Command sender, byte[] payload);
    }
}
