package galdarel.sqlclient.ant;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.taskdefs.Ant;

/**
 * Runs a target of a build file in a thread of its own, waits for it and fails with its error.
 */
public class AntThreadTask extends Task {
	private String antFile;
	private String target;

	public void setAntFile(String antFile) {
		this.antFile = antFile;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public void execute() throws BuildException {
		final Ant ant = new Ant(this);
		ant.setAntfile(antFile);
		if (target != null) {
			ant.setTarget(target);
		}
		// An array so the anonymous class can set the error. join makes that write visible to this
		// thread.
		final BuildException[] error = new BuildException[1];
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					ant.execute();
				} catch (BuildException e) {
					// Only a BuildException is passed back to the caller.
					error[0] = e;
				}
			}
		});
		thread.start();
		try {
			// Blocks until the target ends, as a direct call would.
			thread.join();
		} catch (InterruptedException e) {
			throw new BuildException(e);
		}
		if (error[0] != null) {
			throw error[0];
		}
	}
}
