package com;

import unnamed.ConfigReader;

/**
 * The command list of one story script, read from /res/data/script/<id>.txt: key "count" holds the
 * number of commands and keys "0".."count-1" hold one command each, as comma-separated fields
 * (first the command name, then its arguments). A missing file gives a script with no commands.
 * ScriptRunner steps through it with hasNext/advance and reads the current command with
 * getCommand/getArgs.
 */
public final class Script {

    private String[][] commands;                        // 每条命令的字段：命令名与参数
    /**
     * Starts at -1, so the first advance moves to command 0.
     */
    private int position = -1;                          // 当前命令的序号
    private String command;                             // 当前命令名
    private String[] args = new String[0];              // 当前命令的参数
    private boolean finished;                           // 脚本是否已演完

    public Script(int id) {
        ConfigReader table = ConfigReader.load("/res/data/script/" + id + ".txt");
        if (table == null) {
            commands = new String[0][];
            return;
        }
        // A count of 0 gives a script with no commands.
        int count = table.getInt("count");
        commands = new String[count][];
        for (int i = 0; i < count; i++) {
            commands[i] = table.getRow(Integer.toString(i));
        }
        table.close();
    }

    /**
     * True while a command follows the current one. Always false once the script has been played.
     */
    public final boolean hasNext() {
        // After finish, finished alone keeps this false.
        return !finished && position + 1 < commands.length;
    }

    /**
     * Moves to the next command. Its name and arguments stay as they are until the next call.
     */
    public final void advance() {
        // Call only while hasNext is true; past the end, commands[position] throws
        // ArrayIndexOutOfBoundsException.
        position++;
        String[] row = commands[position];
        command = row[0].trim();
        // A row holding only the name gives an empty argument array. A new array is built on each
        // call, so an array returned by getArgs is not changed by later advances.
        args = new String[row.length - 1];
        for (int i = 1; i < row.length; i++) {
            args[i - 1] = row[i].trim();
        }
    }

    public final String getCommand() {
        return command;
    }

    /**
     * The current command's arguments, without the command name. The same array is returned until
     * the next advance.
     */
    public final String[] getArgs() {
        return args;
    }

    /**
     * Marks the script as played to its end and drops the command table. The last command's name
     * and arguments stay readable; hasNext stays false, so repeated calls change nothing.
     */
    public final void finish() {
        finished = true;
        commands = new String[0][];
    }
}
