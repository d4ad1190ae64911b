/*
 * Builds a command-line utility named "example" from two commands and hands them, with the raw
 * arguments, to UtilityRunner, which parses the line and dispatches to the chosen command.
 * JCommander fills the generate command's fields from --template, --out and repeated -D options.
 * Its run logs those values, then renders the template with the variable map into the output file
 * through VelocityGenerator.
 */
import com.beust.jcommander.DynamicParameter;
import com.beust.jcommander.Parameter;
import com.beust.jcommander.Parameters;
import com.seldevel.utility.commons.CommandBase;
import com.seldevel.utility.commons.CommandTest;
import com.seldevel.utility.commons.UtilityCommand;
import com.seldevel.utility.commons.UtilityRunner;
import com.seldevel.utility.datagen.VelocityGenerator;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Example utility with the default main command and two commands: the library's "test" and the
 * "generate" command below. Run it with Java's source launcher, see README.md.
 */
public class ExampleUtility {

    @Parameters(commandNames = {"generate"})
    public static class CommandGenerate extends CommandBase {

        private static final Logger logger
            = LoggerFactory.getLogger(CommandGenerate.class);

        // extractCommandName reads commandNames from this class's @Parameters annotation, so the
        // command name is "generate".
        private static final Class<?> COMMAND_CLASS = CommandGenerate.class;

        @Parameter(names = {"--template"}, description = "Velocity template file", required = true)
        protected File template;

        @Parameter(names = {"--out"}, description = "Output file", required = true)
        protected File out;

        // Each -D name=value adds one entry, so -Dname=Ada maps "name" to "Ada"; with no -D the
        // map stays empty.
        @DynamicParameter(names = {"-D"}, description = "Template variable as name=value")
        protected Map<String, Object> variables = new HashMap<>();

        @Parameter(names = {"--help", "-h"}, description = "Displays command help info", help = true)
        protected boolean help;

        public CommandGenerate() {
            myCommandName = extractCommandName(COMMAND_CLASS);
        }

        @Override
        public boolean helpRequested() {
            return help;
        }

        @Override
        public void run() {
            logger.info("Executing the {} command", myCommandName);
            logger.info("Command options and arguments: {}", toParameterString(this));
            try {
                // Any generation failure, including a missing template or an unwritable output,
                // lands in the catch below.
                new VelocityGenerator().generate(template, variables, out);
            }
            catch (Exception e) {
                // run() cannot throw a checked exception; UtilityRunner.run reports this one.
                throw new RuntimeException(e.getMessage(), e);
            }
        }
    }

    public static void main(String[] args) throws Exception {
        List<UtilityCommand> commands = Arrays.asList(new CommandTest(), new CommandGenerate());
        new UtilityRunner("example", commands).run(args);
    }
}
