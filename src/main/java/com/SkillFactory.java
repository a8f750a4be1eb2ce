package com;

import unnamed.Assets;

public final class SkillFactory {

    /**
     * The path suffix is null, so the resource path ends in "null" whatever skillId is.
     */
    public final StepSequencer createSkill(int skillId) {
        String sp_skills = null;
        Sprite sprite = new Sprite(
            "/res/fight/skill/" + sp_skills,
            Assets.loadImage("/res/fight/skill/" + sp_skills));
        StepSequencer sSkill;
        return sSkill = new StepSequencer(sprite);
    }

    public final void bindSkill(StepSequencer skill, Hero2 p) {
        skill.addMove(p.getSpriteHeight(), p.getSpriteY());
    }
}
