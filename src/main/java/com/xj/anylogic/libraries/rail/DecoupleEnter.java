/*
 * An Enter block tied to one TrainDecouple that hands each agent it receives to
 * decouple.handleExitDecoupled. It has no other behaviour of its own.
 */
package com.xj.anylogic.libraries.rail;

import com.xj.anylogic.engine.Agent;
import com.xj.anylogic.engine.AgentList;
import com.xj.anylogic.engine.AnyLogicInternalCodegenAPI;
import com.xj.anylogic.engine.Engine;
import com.xj.anylogic.libraries.processmodeling.Enter;

final class DecoupleEnter extends Enter {
    @AnyLogicInternalCodegenAPI
    private static final long serialVersionUID = 723542335223557279l;

    /**
     * Set once in the constructor and never checked for null before use.
     */
    private TrainDecouple decouple;

    DecoupleEnter(TrainDecouple decouple, Engine engine, Agent owner, AgentList population) {
        this.decouple = decouple;

        // The population argument is not used; null is passed instead.
        super(engine, owner, null);
    }

    public final void onEnter(Agent agent) {
        // Every agent that enters this block is passed to the decouple as soon as it arrives.
        decouple.handleExitDecoupled(agent);
    }
}
