// Library roles cut from unnamed/MainUiUpdater.java (its lines 99-105), kept here verbatim, out of the build.
            default: {
                MaterialButton button = (MaterialButton) this.target;
                int size = this.value;
                int[] buttonStates = MaterialButton.m0;
                button.setIconSize(size);
                return;
            }
