// Stand-in for the find builds the module ships for AIX and HP-UX (find.aix, find.hpux): hands its
// arguments on to this machine's GNU find and ends with find's exit value.
package com.tektools.agent.platform;

public class BundledFind {

    public static void main(String[] args) throws Exception {
        String[] cmd = new String[args.length + 1];
        cmd[0] = "find";
        System.arraycopy(args, 0, cmd, 1, args.length);
        System.exit(new ProcessBuilder(cmd).inheritIO().start().waitFor());
    }
}
