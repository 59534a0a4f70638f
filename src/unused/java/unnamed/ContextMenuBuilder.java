/*
 * Creates a menu entry for addSubMenu, wraps it in a context submenu linked to this builder,
 * stores it on the entry, and copies the entry title into the header.
 */
package unnamed;

import android.content.Context;
import android.view.SubMenu;

public final class ContextMenuBuilder extends MenuKey
{
    public ContextMenuBuilder(final Context context) {
        super(context);
    }

    @Override
    public final SubMenu addSubMenu(final int group, final int id, final int order, final CharSequence title) {
        final MenuEntry entry = this.addInternal(group, id, order, title);
        final SubMenuHolder subMenu = new ContextSubMenu(this.context, this, entry, (byte) 1);
        entry.subMenu = subMenu;
        subMenu.setHeaderTitle(entry.title);
        return subMenu;
    }
}
