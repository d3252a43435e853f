package com.fentazo.auctions.ui;

import com.fentazo.auctions.roxburysauctionhouse.R;
import com.fentazo.auctions.util.MenuDrawerActivity;

/**
 * The screen the splash opens: the menu frame. Its content is activity_base, whose fragment
 * container is where the auctions go.
 */
public class HomeActivity extends MenuDrawerActivity
{
    @Override
    protected int getContentView()
    {
        return R.layout.activity_base;
    }
}
