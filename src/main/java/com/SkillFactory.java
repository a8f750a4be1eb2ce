package com;

import unnamed.Assets;

public final class SkillFactory {

    /** The skill animation's files: /res/fight/skill/<name>.a and .png. */
    String name;

    /**
     * The skillId does not change the files: every skill this factory plays uses its name.
     */
    public final StepSequencer createSkill(int skillId) {
        Sprite sprite = new Sprite(
            "/res/fight/skill/" + name + ".a",
            Assets.loadImage("/res/fight/skill/" + name + ".png"));
        return new StepSequencer(sprite);
    }

    public final void bindSkill(StepSequencer skill, Hero2 p) {
        skill.addMove(p.getPartCenterX(), p.getSpriteY());
    }
}
