package yesman.epicfight.api.model;
// Stand-in for Epic Fight's Armature: joints by id, the root first.

public class Armature {
    public final Joint rootJoint = new Joint("Root", 0);
    private final int jointCount;

    public Armature(int jointCount) {
        this.jointCount = jointCount;
    }

    public int getJointNumber() {
        return jointCount;
    }

    public record Joint(String name, int id) {
        public int getId() {
            return id;
        }
    }
}
