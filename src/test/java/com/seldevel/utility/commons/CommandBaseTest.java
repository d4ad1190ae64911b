/*
 * Checks two CommandBase rules: the command name comes from a class's @Parameters annotation and
 * is null for DefaultCommandMain, and setUtilityContext keeps a JCommander already set instead of
 * replacing it with an object of another type.
 */
package com.seldevel.utility.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.beust.jcommander.JCommander;

import org.junit.Test;

public class CommandBaseTest {

    @Test
    public void extractCommandNameReadsParametersAnnotation() {
        assertEquals("test", CommandBase.extractCommandName(CommandTest.class));
        assertNull(CommandBase.extractCommandName(DefaultCommandMain.class));
    }

    @Test
    public void setUtilityContextKeepsJCommanderWhenHandedAnotherObject() {
        CommandTest cmd = new CommandTest();
        JCommander commander = new JCommander(cmd);
        cmd.setUtilityContext(commander);
        cmd.setUtilityContext("not a JCommander");
        assertSame(commander, cmd.getUtilityContext());
    }
}
