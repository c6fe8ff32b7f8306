package galdarel.command;

/**
 * The context a command runs in.
 */
public interface CommandContext {
}
