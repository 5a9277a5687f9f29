package app.session;

/**
 * The task that a task giver handed out last and that the player may still preview there: its id
 * and the task giver's id. A task id of -1 means none.
 */
public class BadgeState {
    private int taskId = -1;
    private long owner;

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    /**
     * The id of the task giver that handed out the task.
     */
    public long getOwner() {
        return owner;
    }

    public void setOwner(long owner) {
        this.owner = owner;
    }
}
