package com.android.dazhihui.ui.delegate.screen.ggtnew;

import android.os.Bundle;

/**
 * A Hong Kong connect vote, declared on the corporate-action declaration form (12772): the vote's
 * stock ("code") and its announcement ("announceCode") as the action, the proposal
 * ("proposalCode") as the business type.
 */
public class VoteDeclareNew extends BehaviorDeclareNew {
    @Override
    public void init(Bundle bundle) {
        getIntent().putExtra("behaviorCode", getIntent().getStringExtra("announceCode"));
        getIntent().putExtra("bussType", getIntent().getStringExtra("proposalCode"));
        super.init(bundle);
    }
}
