package com.fendanex.sfi.embedded;

/** Provides an interface for communicating with the embedded Stata session instance */
public class Stata
{
    /**
     * The native entry points stay private. The public camelCase methods below are the only way
     * callers reach them.
     */
    private static native int Main(String[] argv);
    /**
     * The class only has static members and is never instantiated.
     */
    private Stata(){};
    private static native void SetBreak();
    private static native void EchoStdout(boolean bEcho);
    private static native void ClearOutputBuffer();
    private static native String GetOutputBuffer();
    /**
     * The three size setters differ only in unit: bytes, kilobytes or megabytes. A number passed
     * to the wrong one is scaled by 1024 or more.
     */
    private static native void SetOutputBufferSz(long sz);
    private static native void SetOutputBufferSzK(long szK);
    private static native void SetOutputBufferSzM(long szM);
    private static native void RunInteractiveLoop();
    private static native void Shutdown();
    private static native void QueueInteractiveCommand(String cmd, boolean bEcho);
    private static native int Execute(String cmd, boolean bEcho);
    private static native void AllowStataExitCommand();

    /**
     * Starts the embedded Stata session
     * @param argv list of command-line arguments to pass to Stata
     * @return true if the native start-up returned a positive value
     */
    public static boolean main(String[] argv)
    {
        // Only a positive native result counts as a successful start. Zero and negative results
        // both give false.
        return (Main(argv) > 0);
    }

    /**
     * Requests a break in the embedded Stata session.
     */
    public static void setBreak()
    {
        SetBreak();
    }

    /**
     * Turns echoing of Stata's standard output on or off.
     * @param bEcho    boolean indicating whether to turn on or turn off the flag
     */
    public static void echoStdout(boolean bEcho)
    {
        EchoStdout(bEcho);
    }

    public static void clearOutputBuffer()
    {
        ClearOutputBuffer();
    }

    /**
     * Returns the contents of the output buffer
     * @return string representation of the output buffer
     */
    public static String getOutputBuffer()
    {
        return GetOutputBuffer();
    }

    /**
     * Sets the size of the output buffer in bytes
     * @param sz the number of bytes to use for the size of the buffer
     */
    public static void setOutputBufferSz(long sz)
    {
        SetOutputBufferSz(sz);
    }

    /**
     * Sets the size of the output buffer in kilobytes
     * @param szK the number of kilobytes to use for the size of the buffer
     */
    public static void setOutputBufferSzK(long szK)
    {
        SetOutputBufferSzK(szK);
    }

    /**
     * Sets the size of the output buffer in megabytes
     * @param szM the number of megabytes to use for the size of the buffer
     */
    public static void setOutputBufferSzM(long szM)
    {
        SetOutputBufferSzM(szM);
    }

    /**
     * Starts the interactive loop of the embedded Stata session
     */
    public static void runInteractiveLoop()
    {
        RunInteractiveLoop();
    }

    public static void shutdown()
    {
        Shutdown();
    }

    /**
     * Unlike execute, this reports no return code for the queued command.
     */
    public static void queueInteractiveCommand(String cmd, boolean bEcho)
    {
        QueueInteractiveCommand(cmd, bEcho);
    }

    /**
     * Executes a single command
     * @param cmd the command to execute
     * @param bEcho whether the command is echoed
     * @return the return code from the executed command
     */
    public static int execute(String cmd, boolean bEcho)
    {
        return Execute(cmd, bEcho);
    }

    public static void allowStataExitCommand()
    {
        AllowStataExitCommand();
    }
}
