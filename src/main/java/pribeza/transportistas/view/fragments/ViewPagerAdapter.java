/*
 * Builds the pages of a tabbed pager: each position gets a new fragment, 0 for transports, 1 for
 * availabilities and any other for trips, while titles and tab count come straight from the
 * constructor.
 */
package pribeza.transportistas.view.fragments;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Needs at least as many entries as the tab count, since getPageTitle indexes it directly.
     */
    CharSequence Titles[];
    int NumbOfTabs;
    private Context context;

    public ViewPagerAdapter(FragmentManager fm,CharSequence mTitles[], int mNumbOfTabsumb, Context context) {
        super(fm);
        this.context = context;
        this.Titles = mTitles;
        this.NumbOfTabs = mNumbOfTabsumb;
    }

    @Override
    public Fragment getItem(int position) {

        Fragment fragment;
        if(position == 0)
        {
            fragment = new ListaTransportesTabFragment();
        }else if(position == 1){
            fragment = new ListaDisponibilidadesTabFragment();
        }else{
            // Every position from 2 up lands here.
            fragment = new ListaViajesTabFragment();
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return Titles[position];
    }

    @Override
    public int getCount() {
        // Comes from the caller and is never checked against the length of Titles.
        return NumbOfTabs;
    }
}
