/*
 * Tests UtilityRunner end to end. Construction rejects a missing name, main command or command
 * list. parse turns an argument array into the selected command with its options filled, or
 * returns null when only usage or help was printed. run parses, validates and then runs the
 * command. Failures surface as Exceptions with fixed messages, "Utility command parsing failed"
 * from parse and "Utility application failed" from run. CommandCheck records whether it ran, so a
 * test can prove that a failed validation stops the run.
 */
package com.seldevel.utility.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.beust.jcommander.JCommander;
import com.beust.jcommander.Parameters;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;

public class UtilityRunnerTest {

    /** Records whether it ran; its validateCommand throws when invalid is set. */
    @Parameters(commandNames = {"check"})
    public static class CommandCheck extends CommandBase {
        // When invalid is set, validateCommand throws; ran becomes true only if run is reached.
        boolean invalid;
        boolean ran;

        CommandCheck(boolean invalid) {
            this.invalid = invalid;
            // Takes "check" from the annotation, so the token "check" on the command line selects
            // this command.
            myCommandName = extractCommandName(CommandCheck.class);
        }

        @Override
        public boolean helpRequested() {
            return false;
        }

        @Override
        public void validateCommand() throws Exception {
            if (invalid) {
                throw new Exception("invalid");
            }
        }

        @Override
        public void run() {
            ran = true;
        }
    }

    /**
     * Several commands go through the list constructor, so the first non-option token must name
     * one of them.
     */
    private static UtilityRunner runner(UtilityCommand... commands) throws Exception {
        return new UtilityRunner("util", Arrays.asList(commands));
    }

    private static void assertFails(String message, ThrowingRunnable call) {
        // Only the exception message is compared, not its type.
        assertEquals(message, assertThrows(Exception.class, call).getMessage());
    }

    private static void assertParameterString(UtilityCommand cmd, String... parts) {
        String params = CommandBase.toParameterString(cmd);
        for (String part: parts) {
            // Each expected part is wrapped in newlines so it must match a whole line: "=5000"
            // cannot match a line reading "=50000".
            assertTrue(params, params.contains(part));
        }
    }

    @Test
    public void dispatchesToNamedCommandWithGlobalOptions() throws Exception {
        CommandTest test = new CommandTest();
        // "--global g" comes before the command name and goes to the main command; "test" selects
        // CommandTest even though CommandCheck is listed first; a1 and a2 become its arguments.
        UtilityCommand cmd = runner(new CommandCheck(false), test)
            .parse(new String[] {"--global", "g", "test", "-i", "5000", "-s", "hi", "a1", "a2"});

        assertSame(test, cmd);
        // The global option is read from the main command, not from the selected one.
        assertEquals("g", ((DefaultCommandMain) cmd.getMainCommand()).getGlobal());
        // The utility context is the JCommander that did the parsing.
        assertEquals("test", ((JCommander) cmd.getUtilityContext()).getParsedCommand());
        assertParameterString(cmd, "\n..OPT(optTestInt)=5000\n", "\n..OPT(optTestStr)=hi\n", "\n..Args=[a1, a2]");
    }

    @Test
    public void singleMainCommandParsesWholeLine() throws Exception {
        CommandTest main = new CommandTest();
        // With a single command no command name is needed: the whole line is that command's
        // options and arguments, and the command takes the utility's name.
        UtilityCommand cmd = new UtilityRunner("single", main).parse(new String[] {"-i", "7", "x"});

        assertSame(main, cmd);
        assertEquals("single", cmd.getCommandName());
        // -s was not given, so optTestStr is printed as null.
        assertParameterString(cmd, "\n..OPT(optTestInt)=7\n", "\n..OPT(optTestStr)=null\n", "\n..Args=[x]");
    }

    @Test
    public void runValidatesBeforeRunning() throws Exception {
        CommandCheck valid = new CommandCheck(false);
        runner(valid, new CommandTest()).run(new String[] {"check"});
        assertTrue(valid.ran);

        CommandCheck invalid = new CommandCheck(true);
        // validateCommand's exception becomes the run failure and run is never called.
        assertFails("Utility application failed", () -> runner(invalid).run(new String[] {"check"}));
        assertFalse(invalid.ran);
    }

    @Test
    public void usageAndHelpReturnNull() throws Exception {
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Captures standard output to inspect the usage text; the finally block restores it for
        // other tests.
        System.setOut(new PrintStream(printed, true));
        try {
            // Empty arguments print the utility usage, listing the main command's and the test
            // command's options, and return null.
            assertNull(runner(new CommandTest()).parse(new String[0]));
            String usage = printed.toString();
            assertTrue(usage, usage.contains("--global") && usage.contains("--testIntOpt"));
            assertFalse(usage, usage.contains("Enables test support"));

            assertNull(runner(new CommandTest()).parse(new String[] {"-h"}));
            // Clears the buffer so the next check sees only the command help.
            printed.reset();
            assertNull(runner(new CommandTest()).parse(new String[] {"test", "-h"}));
            usage = printed.toString();
            // Command help names the command and omits the global options.
            assertTrue(usage, usage.contains("Usage: test") && !usage.contains("--global"));

            // Passes only if run returns normally when parse prints usage and returns null.
            runner(new CommandTest()).run(new String[0]);
        }
        finally {
            System.setOut(stdout);
        }
    }

    @Test
    public void badCommandLinesFail() throws Exception {
        // An unknown command, a global option without a command, and a non-integer for -i all fail
        // parsing.
        assertFails("Utility command parsing failed", () -> runner(new CommandTest()).parse(new String[] {"nope"}));
        assertFails("Utility command parsing failed", () -> runner(new CommandTest()).parse(new String[] {"--global", "g"}));
        assertFails("Utility command parsing failed", () -> runner(new CommandTest()).parse(new String[] {"test", "-i", "abc"}));
        // run reports a parse failure with its own message.
        assertFails("Utility application failed", () -> runner(new CommandTest()).run(new String[] {"nope"}));
    }

    @Test
    public void rejectsMissingNames() throws Exception {
        List<UtilityCommand> commands = Collections.<UtilityCommand>singletonList(new CommandTest());
        assertFails("Missing utility name", () -> new UtilityRunner(null, commands));
        assertFails("Missing utility main command", () -> new UtilityRunner("util", null, commands));
        assertFails("Missing utility commands", () -> new UtilityRunner("util", Collections.<UtilityCommand>emptyList()));

        // A CommandBase without @Parameters has no command name.
        UtilityCommand nameless = new CommandBase() {
            @Override
            public boolean helpRequested() {
                return false;
            }

            @Override
            public void run() {
            }
        };
        // The failure may come from building the runner or from parsing; only the message is
        // checked.
        assertFails("No command name for utility command class", () -> runner(nameless).parse(new String[] {"x"}));
    }
}
