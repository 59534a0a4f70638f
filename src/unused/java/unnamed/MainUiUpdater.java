// Library roles cut from unnamed/MainUiUpdater.java (its lines 99-105), kept here out of the build.
            default: {
                // The target must be a MaterialButton, and value is applied as its icon size.
                MaterialButton button = (MaterialButton) this.target;
                int size = this.value;
                button.setIconSize(size);
                return;
            }
