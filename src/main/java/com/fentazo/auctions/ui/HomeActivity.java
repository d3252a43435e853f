package com.fentazo.auctions.ui;

import com.fentazo.auctions.roxburysauctionhouse.R;
import com.fentazo.auctions.util.MenuDrawerActivity;

/**
 * The screen the splash opens: the menu frame, with the auctions in its content.
 */
public class HomeActivity extends MenuDrawerActivity
{
    @Override
    protected int getContentView()
    {
        return R.layout.activity_base;
    }
}
