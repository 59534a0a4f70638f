// Library roles cut from unnamed/MainUiUpdater.java (its lines 99-105), kept here out of the build; only unused locals and no-op statements were dropped since.
            default: {
                MaterialButton button = (MaterialButton) this.target;
                int size = this.value;
                button.setIconSize(size);
                return;
            }
